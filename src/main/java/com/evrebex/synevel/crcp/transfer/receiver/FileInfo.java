/*
 * Holds the path and size in bytes of one offered file, as delivered in onAcceptRequest.
 */
package com.evrebex.synevel.crcp.transfer.receiver;

public class FileInfo {
    private String mFilepath;
    private long mSize;

    public FileInfo(String filePath, long size){
        mFilepath = filePath;
        mSize = size;
    }

    public String getFilepath() {
        return mFilepath;
    }

    public long getSize() {
        return mSize;
    }
}
