/*
 * Gives the transfer sender a UriFileReader for each path it must read, passing the path on
 * unchanged.
 */
package com.evrebex.synevel.screensharesdk.fileshare;

import com.evrebex.synevel.crcp.transfer.sender.IFileReader;
import com.evrebex.synevel.crcp.transfer.sender.IFileReaderFactory;

public class FileReaderFactory implements IFileReaderFactory {
    @Override
    public IFileReader createFileReader(String filePathToRead) {
        return new UriFileReader(filePathToRead);
    }
}
