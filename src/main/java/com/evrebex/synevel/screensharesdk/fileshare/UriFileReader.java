/*
 * Reads the content behind a URI for the transfer sender, through the app's ContentResolver. The
 * constructor removes the appended file name from the path, parses the URI and looks up its size
 * once. open then opens the stream, and read copies bytes into the ByteBuffer, counting them
 * against that size to set the EOF flag. close releases the stream and clears all fields, so a
 * later open returns false and size returns 0.
 */
package com.evrebex.synevel.screensharesdk.fileshare;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evrebex.synevel.crcp.transfer.sender.IFileReader;
import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.common.utils.UriUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class UriFileReader implements IFileReader {

    private InputStream mCurrentFileInputStream;
    private String mCurrentUriString;
    private Uri mUri;
    private long mCurrentFileSize;
    private long mAlreadyReadSize;
    private boolean mEOF;

    public UriFileReader(String filePathToRead) {
        // An empty path leaves every field unset, so open returns false and size returns 0.
        if (!TextUtils.isEmpty(filePathToRead)) {
            // Reverses the "uri/fileName" form built by the sender manager.
            mCurrentUriString = filePathToRead.substring(0, filePathToRead.lastIndexOf('/'));
            mUri = Uri.parse(mCurrentUriString);
            mCurrentFileSize = UriUtil.getUriSize(ScreenShare.getInstance().getContext(), mUri, null, null);
        }
    }

    @Override
    public void setFilePath(String filepath) {
        RLog.i("[FILE_SHARE]", "Call setFilePath(), uri string:" + filepath);
    }

    @Override
    public String filePath() {
        RLog.i("[FILE_SHARE]", "Call filePath()");
        return mCurrentUriString;
    }

    @Override
    public boolean open() {
        RLog.i("[FILE_SHARE]", "Called open().");
        if (mCurrentUriString == null) {
            return false;
        }

        Context context = ScreenShare.getInstance().getContext();
        try {
            mCurrentFileInputStream = context.getContentResolver().openInputStream(mUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            RLog.e("Uri" + "[" + mUri + "]" + " is not exist!");
            return false;
        }
        mEOF = false;
        return true;
    }

    @Override
    public void close() {
        RLog.i("[FILE_SHARE]", "Called close()");
        if (mCurrentFileInputStream != null) {
            try {
                mCurrentFileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                RLog.e("Throw exception when closing input stream.");
            }
        }
        mCurrentFileInputStream = null;
        mCurrentUriString = null;
        mUri = null;
        mAlreadyReadSize = 0L;
        mCurrentFileSize = 0L;
    }

    @Override
    public boolean eof() {
        // A reader that was never opened, failed to open or was closed always reports end of file.
        if (mCurrentFileInputStream == null) {
            RLog.d("[FILE_SHARE]", "return eof true cause input stream is null");
            return true;
        }
        return mEOF;
    }

    @Override
    public int read(ByteBuffer data, int len) {
        // Allocates len bytes per call. The stream may return fewer, and only the returned count
        // is copied.
        byte[] bytes = new byte[len];
        int readSize;
        try {
            readSize = mCurrentFileInputStream.read(bytes);
        } catch (IOException e) {
            RLog.e("[FILE_SHARE]", "Throw IOException when read file.");
            e.printStackTrace();
            mEOF = true;
            return -1;
        }

        RLog.i("[FILE_SHARE]", "Reading uri" + "[" + mUri + "]" + ", size:" + readSize);
        // End of stream returns 0, while -1 is returned only after an IOException.
        if (readSize == -1) {
            mEOF = true;
            return 0;
        }
        mAlreadyReadSize += readSize;
        // EOF is raised once the count reaches the known size. For example, with size 1000 and
        // reads of 512 then 488, the second read sets it.
        if (mCurrentFileSize <= mAlreadyReadSize) {
            mEOF = true;
        }

        // The buffer must have readSize bytes of space remaining, otherwise ByteBuffer.put throws
        // BufferOverflowException.
        data.put(bytes, 0, readSize);
        return readSize;
    }

    @Override
    public long size() {
        if (mUri == null) {
            return 0L;
        }
        RLog.i("[FILE_SHARE]", "Called size(), current uri" + "[" + mCurrentUriString + "], return size:" + mCurrentFileSize);
        return mCurrentFileSize;
    }
}
