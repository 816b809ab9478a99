/*
 * Copies the path and size out of a receiver-side FileInfo into a Serializable holder, read once
 * at construction and exposed through two getters.
 */
package com.evrebex.synevel.screensharesdk.fileshare.model;

import com.evrebex.synevel.crcp.transfer.receiver.FileInfo;

import java.io.Serializable;

public class FileInfoWrapper implements Serializable {

    private String mFilepath;
    private long mLength;

    public FileInfoWrapper(FileInfo info) {
        mFilepath = info.getFilepath();
        mLength = info.getSize();
    }

    public String getFilepath() {
        return mFilepath;
    }

    public long getLength() {
        return mLength;
    }
}
