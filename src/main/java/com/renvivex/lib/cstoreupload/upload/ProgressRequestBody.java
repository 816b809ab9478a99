/*
 * Streams a file as an OkHttp request body in reads of up to 2048 bytes. After each chunk is
 * written to the sink, it reports progress to a listener: the total length, the bytes still unsent
 * and whether none remain.
 */
package com.renvivex.lib.cstoreupload.upload;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressRequestBody extends RequestBody {

    private MediaType mContentType;
    private File mFile;
    private IProgressListener mListener;

    public ProgressRequestBody(MediaType contentType, File file, IProgressListener listener) {
        super();
        mContentType = contentType;
        mFile = file;
        mListener = listener;
    }

    @Override
    public long contentLength() {
        return mFile.length();
    }

    @Override
    public MediaType contentType() {
        return mContentType;
    }

    @Override
    public void writeTo(BufferedSink sink) {
        Buffer buffer = null;
        Source source = null;
        try {
            source = Okio.source(mFile);
            buffer = new Buffer();
            // Counts down from the file size. For example, a 5000-byte file reports remaining
            // 2952, then 904, then 0 with done true.
            long remaining = contentLength();
            long readCount;
            while ((readCount = source.read(buffer, 2048)) != -1) {
                sink.write(buffer, readCount);
                remaining -= readCount;
                mListener.onProgress(contentLength(), remaining, remaining == 0);
            }
        } catch (Exception e) {
            // Failures are printed and not rethrown, so writeTo returns normally even when
            // streaming stops early.
            e.printStackTrace();
        } finally {
            if (buffer != null) {
                buffer.close();
            }
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Invoked from inside writeTo, once per chunk read.
     */
    public interface IProgressListener {

        void onProgress(long total, long remaining, boolean done);

    }

}
