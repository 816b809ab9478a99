package com.evrebex.synevel.screensharesdk.common.photocompress;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStreamProvider that keeps the stream it opened, so open() after open() and close() both
 * release the previous one.
 */
public abstract class InputStreamAdapter implements InputStreamProvider {
    private InputStream mInputStream;

    @Override
    public InputStream open() throws IOException {
        close();
        mInputStream = openInternal();
        return mInputStream;
    }

    public abstract InputStream openInternal() throws IOException;

    @Override
    public void close() {
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (IOException ignored) {
            } finally {
                mInputStream = null;
            }
        }
    }
}
