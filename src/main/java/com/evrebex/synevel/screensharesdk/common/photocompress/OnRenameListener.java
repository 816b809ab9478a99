package com.evrebex.synevel.screensharesdk.common.photocompress;

/**
 * Lets the caller choose the compressed file's name from the source path.
 */
public interface OnRenameListener {

    /**
     * Compressed file renaming method
     *
     * @param filePath Pass in the path of the original image
     * @return Returns the file name of the output compressed file
     */
    String rename(String filePath);
}
