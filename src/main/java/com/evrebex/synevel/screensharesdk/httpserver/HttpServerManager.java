/*
 * Serves one bound media file over a local NanoHTTPD server, so a receiver can stream it with full
 * or byte-range requests. A caller binds a BaseFileInfo with bindPlayObject and starts the server.
 * serve then checks that the request path contains the bound URI, picks a MIME type from the file
 * type and name, and answers with a 200 over the whole stream or a 206/416 built from the Range
 * header. The single instance is shared through getInstance. stopServer clears the binding before
 * stopping, so unmatched or unbound requests go to NanoHTTPD's base serve.
 */
package com.evrebex.synevel.screensharesdk.httpserver;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.common.base.BaseFileInfo;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class HttpServerManager extends NanoHTTPD {

    /**
     * 默认端口，0为随机
     */
    public static final int DEFAULT_SERVER_PORT = 0;
    /**
     * 音频的类型前缀，遵循mime type
     */
    private static final String AUDIO_TYPE_PREFIX = "audio/";
    /**
     * 视频的类型前缀，遵循mime type
     */
    private static final String VIDEO_TYPE_PREFIX = "video/";
    /**
     * 默认的mime type，遵循mime type
     */
    private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    private static final String TAG = "HttpServer";

    /**
     * 使用双重校验机制 单例模式 静态成员
     */
    private volatile static HttpServerManager sInstance;
    /**
     * 文件信息，注意，如果要传输多个文件，需要修改该成员
     */
    private BaseFileInfo mFileInfo;

    /**
     * 私有化构造函数
     */
    private HttpServerManager() {
        // Port 0 lets the system pick a free port when start runs, so the real port has to be read
        // from the running server, not from this constant.
        super(DEFAULT_SERVER_PORT);
    }

    /**
     * Each call opens a new stream positioned at byte 0 of the bound file, which the caller then
     * skips into for ranges. It yields null when the URI text is empty or opening fails with
     * FileNotFoundException.
     */
    private InputStream getInputStream() {
        InputStream inputStream = null;
        try {
            String uri = mFileInfo.getUri().toString();
            if (TextUtils.isEmpty(uri)) {
                return null;
            }
            File file = new File(uri);
            int fileType = mFileInfo.getFileType();
            // 类型3且为本地存在的文件时直接读取文件，否则通过ContentResolver读取
            if (fileType == 3 && file.exists()) {
                inputStream = new FileInputStream(file);
            } else {
                ContentResolver resolver = ScreenShare.getInstance().getContext().getContentResolver();
                inputStream = resolver.openInputStream(mFileInfo.getUri());
            }
        } catch (FileNotFoundException e) {
            // A missing file is only logged. The null result is passed on by the callers as a null
            // response.
            RLog.d(TAG, "getInputStream: " + e.getMessage());
        }

        return inputStream;
    }

    /**
     * 获取单例对象
     *
     * @return 获取httpServerManager的单例对象
     */
    public static HttpServerManager getInstance() {
        // The first check avoids locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating a server. The volatile
        // field makes the finished object visible to other threads.
        if (sInstance == null) {
            synchronized (HttpServerManager.class) {
                if (sInstance == null) {
                    sInstance = new HttpServerManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取媒体的mime type
     *
     * @return mime type
     */
    private String getMimeType() {
        String name = mFileInfo.getName();
        int mediaType = mFileInfo.getFileType();
        // lastIndexOf gives -1 when there is no dot, so position is 0 and the whole name becomes
        // the subtype. For example, "clip.mp4" gives "mp4".
        int position = name.lastIndexOf(".") + 1;
        String mimeType;
        String subMimeType = name.substring(position);
        // Type 1 with "clip.mp4" yields "video/mp4" and type 2 yields an audio/ type. Any other
        // type, including the local-file type 3, gets application/octet-stream.
        if (1 == mediaType) {
            mimeType = VIDEO_TYPE_PREFIX + subMimeType;
        } else if (2 == mediaType) {
            mimeType = AUDIO_TYPE_PREFIX + subMimeType;
        } else {
            mimeType = DEFAULT_MIME_TYPE;
        }
        return mimeType;
    }

    /**
     * 生产分部response
     *
     * @param rangeHeader 请求的range header
     * @param mimeType 媒体的mime type
     *
     * @return 对应的http response
     */
    private Response getPartialResponse(String rangeHeader, String mimeType) throws IOException {
        Response response = null;

        // Only reached with a non-empty header from getResponse. Null returns null.
        if (rangeHeader == null) {
            return null;
        }

        // Drops the six-character "bytes=" unit prefix, so the header is assumed to start with it.
        String rangeValue = rangeHeader.trim().substring(6);
        long start = -1;
        long end = -1;
        long fileLength = mFileInfo.getSize();

        // With size 1000, "bytes=-200" gives start 800 and end 999, "bytes=100-" gives 100 to
        // 999, and "bytes=100-499" gives 100 to 499.
        if (rangeValue.startsWith("-")) {
            end = fileLength - 1;
            start = fileLength - Long.parseLong(rangeValue.substring("-".length()));
        } else {
            String[] range = rangeValue.split("-");
            start = Long.parseLong(range[0]);
            // For "100-", split drops the trailing empty string and leaves one element, so end
            // falls back to the last byte.
            end = range.length > 1 ? Long.parseLong(range[1]) : fileLength - 1;
        }

        // end is clamped to the last byte, so "bytes=0-5000" on a 1000-byte file ends at 999.
        end = end > fileLength - 1 ? fileLength - 1 : end;

        RLog.d(TAG, "getPartialResponse, file size: " + fileLength + ", start: " + start + ", end: " + end);

        // A start beyond the clamped end goes to the 416 branch. For example, "bytes=1200-" on
        // 1000 bytes gives start 1200 and end 999.
        if (start <= end) {
            InputStream inputStream = getInputStream();
            if (inputStream == null) {
                return response;
            }
            // InputStream.skip may move fewer bytes than asked. Here the count is only compared
            // for the log line.
            long skip = inputStream.skip(start);
            if (skip == start) {
                RLog.d(TAG, "skip " + start + " success");
            }
            // The range is inclusive, so 100-499 gives 400 bytes. Passing this as totalBytes
            // limits the body to that many bytes, even though the stream runs to the end of the
            // file.
            long contentLength = end - start + 1;
            response = new MyResponse(Response.Status.PARTIAL_CONTENT, mimeType, inputStream, contentLength);
            response.addHeader("Accept-Ranges", "bytes");
            response.addHeader("Content-Length", Long.toString(contentLength));
            // Uses the inclusive bounds and the full size, e.g. "bytes 100-499/1000".
            response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + fileLength);

            RLog.d(TAG, "getPartialResponse Content-Range: " + response.getHeader("Content-Range"));
        } else {
            try {
                // The 416 body echoes the raw Range header text. Java always supports UTF-8, so
                // the catch below is not reached in practice.
                byte[] data = rangeHeader.getBytes("UTF-8");
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
                response = new MyResponse(Response.Status.RANGE_NOT_SATISFIABLE, "text/html",byteArrayInputStream,data.length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * 获取session中的range头
     *
     * @param session 当前的session
     *
     * @return range头，如果不存在，则返回空
     */
    private String getRange(IHTTPSession session) {
        // NanoHTTPD stores header names in lower case, so "range" matches whatever case the client
        // sent.
        return session.getHeaders().get("range");
    }

    /**
     * 生产response
     *
     * @param range 请求的range
     * @param mimeType 媒体的mime type
     *
     * @return response
     */
    private Response getResponse(String range, String mimeType) throws IOException {
        Response response;
        // TextUtils.isEmpty treats null and "" alike as no range. That gives a full 200 whose
        // length is the size recorded in the file info, not one measured from the stream.
        if (TextUtils.isEmpty(range)) {
            InputStream inputStream = getInputStream();
            if (inputStream == null) {
                return null;
            }
            response = new MyResponse(Response.Status.OK, mimeType, inputStream, mFileInfo.getSize());
        } else {
            RLog.d(TAG, "getResponse: " + range);
            response = getPartialResponse(range, mimeType);
        }
        return response;
    }

    /**
     * 绑定需要播放的文件信息
     *
     * @param baseFileInfo 需要播放的文件
     */
    public void bindPlayObject(BaseFileInfo baseFileInfo) {
        // Replaces any earlier binding, so only the most recently bound file can be served.
        mFileInfo = baseFileInfo;
    }

    /**
     * 服务状态-是否存活
     *
     * @return 如果服务还活着，则返回true，如果已经被销毁，则返回false
     */
    public boolean isServerAlive() {
        return isAlive();
    }

    /**
     * 服务的主入口方法
     *
     * @param session http的session
     *
     * @return response对象
     */
    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        // 请求路径中的"content://"可能被合并为"content:/"，需要还原
        if(!TextUtils.isEmpty(uri) && !uri.contains("/content://")){
            uri = uri.replace("/content:/", "/content://");
        }

        RLog.d(TAG, "serve: " + uri);
        // A request is answered from the file only when its path contains the bound URI text.
        // Without a binding, or on a mismatch, the base serve answers.
        if (TextUtils.isEmpty(uri) || mFileInfo == null
                            || !uri.contains(mFileInfo.getUri().toString())) {
            return super.serve(session);
        }

        Response response;
        try {
            String range = getRange(session);
            String mimeType = getMimeType();

            response = getResponse(range, mimeType);
        } catch (Exception e) {
            e.printStackTrace();
            response = super.serve(session);
        }

        // Can be null when the file could not be opened.
        return response;
    }

    /**
     * 开启服务
     */
    public void startServer() throws IOException {
        start();
    }

    /**
     * 关闭服务
     */
    public void stopServer() {
        // The binding is cleared first, so requests that arrive before stop finishes fall to the
        // base serve.
        mFileInfo = null;
        stop();
    }

    /**
     * NanoHTTPD's Response constructor is protected. This subclass exposes it so responses can be
     * built with an explicit byte count.
     */
    public static class MyResponse extends Response {

        /**
         * Constructor.
         *
         * @param status HTTP status code after processing, e.g. "200 OK", HTTP_OK
         * @param mimeType MIME type of content, e.g. "text/html"
         * @param data Data to be returned.
         * @param totalBytes Bytes to be sent, -1 if unknown
         */
        public MyResponse(IStatus status, String mimeType, InputStream data, long totalBytes) {
            super(status, mimeType, data, totalBytes);
        }
    }
}
