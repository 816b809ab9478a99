/*
 * Creates an IFileReader for a given path. FileTransferSender accepts such a factory at
 * construction.
 */
package com.evrebex.synevel.crcp.transfer.sender;

public interface IFileReaderFactory {
    IFileReader createFileReader(String filePath);
}
