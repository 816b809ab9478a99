package com.evrebex.synevel.crcp.transfer.sender;

import java.nio.ByteBuffer;

/**
 * Lets the business layer supply file contents to the sender instead of the native side reading
 * the file.
 */
public interface IFileReader {
    void setFilePath(String file_path);

    String filePath();

    boolean open();

    void close();

    long size();

    /**
     * @param buf    要填充的buffer
     * @param expect 要读取的大小
     * @return 实际读取的大小
     */
    int read(ByteBuffer buf, int expect);

    boolean eof();
}
