/*
 * Wraps a FileTransferSenderService: it sends a list of content URIs to the connected peer, tracks
 * a send state, and forwards service callbacks to a listener. Each URI is sent as "uri/fileName",
 * the form UriFileReader cuts back at the last slash, and callback URIs are stripped the same way
 * before reaching the listener. setFileTransferSenderManagerListener initialises the service, so
 * it must come before sending. The state becomes waiting on sendFiles, sending when the peer
 * accepts, and free on refusal, finish or cancel.
 */
package com.evrebex.synevel.screensharesdk.fileshare;

import android.content.Context;
import android.net.Uri;

import com.evrebex.synevel.mobile.protocol.base.FileTransferSender;
import com.evrebex.synevel.mobile.protocol.newprotocol.filetransfer.FileTransferSenderService;
import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.callback.IManager;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.common.utils.UriUtil;
import com.evrebex.synevel.screensharesdk.fileshare.model.TransferState;

import java.util.List;

public class FileTransferSenderManager implements IManager {

    private FileTransferSenderService mService;

    private FileTransferSenderManagerListener mFileTransferSenderManagerListener;

    /**
     * 发送状态：1 空闲，2 等待对端确认，3 发送中
     */
    private int mState = TransferState.SENDER_FREE;

    public FileTransferSenderManager() {
        mService = new FileTransferSenderService();
    }

    public void setFileTransferSenderManagerListener(FileTransferSenderManagerListener listener) {
        mFileTransferSenderManagerListener = listener;
        // Each call installs a new SendListener. Without this call the service has no handler from
        // this class.
        mService.init(new SendListener());
        RLog.d("[FILE_SHARE]", "Set file share sender callback " + "{" + mFileTransferSenderManagerListener + "}" + " in SDK");
    }

    /**
     * 根据contentUri构成目标uri格式
     * {@link com.evrebex.synevel.crcp.transfer.sender.IFileReader#filePath()}
     */
    private String[] transformUriToTargetFormat(List<Uri> uris) {
        int count = uris.size();
        String[] paths = new String[count];
        Context context = ScreenShare.getInstance().getContext();
        String fileName;
        for (int i = 0; i < count; i++) {
            fileName = UriUtil.getFileName(context, uris.get(i));
            paths[i] = uris.get(i).toString() + "/" + fileName;
        }
        return paths;
    }

    public void sendFiles(List<Uri> uris) {
        if (!ScreenShare.getInstance().isConnected()) {
            RLog.e("[FILE_SHARE]", "Crcp has disconnected.");
            return;
        }
        if (uris != null && uris.size() != 0) {
            // Null or empty input leaves the state unchanged. Otherwise the manager waits for the
            // peer's answer before any data is sent.
            mState = TransferState.SENDER_WAITING;
            mService.sendFiles(transformUriToTargetFormat(uris));
        } else {
            RLog.e("[FILE_SHARE]", "uris is empty, do not send.");
        }
    }

    /**
     * 去掉末尾的文件名，还原为原始 uri 字符串。
     */
    private String getUriStringFromTargetFormat(String uri) {
        return uri.substring(0, uri.lastIndexOf('/'));
    }

    public void cancelSendFiles(List<Uri> uris) {
        // The state is freed before the connection check, so a cancel while disconnected still
        // reports not sending.
        mState = TransferState.SENDER_FREE;
        if (!ScreenShare.getInstance().isConnected()) {
            RLog.e("[FILE_SHARE]", "Crcp has disconnected.");
            return;
        }
        if (uris != null && uris.size() != 0) {
            // Uses the same "uri/fileName" form as sendFiles, so the cancelled paths are given as
            // they were sent.
            mService.cancel(transformUriToTargetFormat(uris));
        } else {
            RLog.e("[FILE_SHARE]", "uris is empty, do not cancel.");
        }
    }

    public boolean isSendingFile() {
        // Waiting for the peer's answer also counts as sending.
        return TransferState.SENDER_FREE != mState;
    }

    @Override
    public void destroy() {
        // Only the service is destroyed. The listener and state are left as they are.
        mService.destroy();
    }

    public interface FileTransferSenderManagerListener {

        /**
         * 文件同意接收回调
         */
        void onRequestAgreed();

        /**
         * 文件拒绝接收回调
         */
        void onRequestRefused();

        /**
         * 发送进度更新
         * @param uri
         * @param progress
         */
        void onSendingProgressUpdated(String uri, double progress);

        /**
         * 发送完毕
         * @param hasError
         */
        void onSendingFinished(boolean hasError);

        /**
         * 发送错误
         * @param uri
         * @param errorCode
         */
        void onSendingError(String uri, int errorCode);

        /**
         * 发送状态更新
         * @param uri
         * @param state
         */
        void onSendingStateChanged(String uri, int state);
    }

    public class SendListener implements FileTransferSender.Listener {

        private SendListener() {}

        @Override
        public void onAcceptConfirmed(String requestId, String[] receivedUris) {
            if (mFileTransferSenderManagerListener != null) {
                // A null or empty accepted list means the peer refused. These state changes happen
                // only when a listener is set.
                if (receivedUris == null || receivedUris.length == 0) {
                    mState = TransferState.SENDER_FREE;
                    mFileTransferSenderManagerListener.onRequestRefused();
                } else {
                    mState = TransferState.SENDER_SENDING;
                    mFileTransferSenderManagerListener.onRequestAgreed();
                }
            }
        }

        @Override
        public void onError(String requestId, String uri, int errorCode) {
            if (mFileTransferSenderManagerListener != null) {
                mFileTransferSenderManagerListener.onSendingError(getUriStringFromTargetFormat(uri), errorCode);
            }
        }

        @Override
        public void onFinished(String requestId, boolean hasError) {
            // The state is freed even with no listener, unlike onAcceptConfirmed.
            mState = TransferState.SENDER_FREE;
            if (mFileTransferSenderManagerListener != null) {
                mFileTransferSenderManagerListener.onSendingFinished(hasError);
            }
        }

        @Override
        public void onProgressUpdated(String requestId, String uri, double percent) {
            if (mFileTransferSenderManagerListener != null) {
                mFileTransferSenderManagerListener.onSendingProgressUpdated(getUriStringFromTargetFormat(uri), percent);
            }
        }

        @Override
        public void onStateChanged(String requestId, String uri, int state) {
            if (mFileTransferSenderManagerListener != null) {
                mFileTransferSenderManagerListener.onSendingStateChanged(getUriStringFromTargetFormat(uri), state);
            }
        }
    }
}
