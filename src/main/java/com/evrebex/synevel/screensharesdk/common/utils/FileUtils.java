/*
 * Static helpers over java.io.File: create a folder or a file with its parents, test existence, or
 * empty a folder recursively; failures show in the boolean result, not as exceptions.
 */
package com.evrebex.synevel.screensharesdk.common.utils;

import java.io.File;
import java.io.IOException;

/**
 * File helpers; each returns whether the file or folder is there (or gone) afterwards.
 */
public class FileUtils {

    public static boolean createOrExistsDir(String dirPath) {
        File dir = new File(dirPath);
        // An existing path that is a file gives false instead of creating the folder.
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    public static boolean createOrExistsFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return file.isFile();
        }
        // A path with no parent part, such as a bare name, skips folder creation.
        if (file.getParentFile() != null && !createOrExistsDir(file.getParent())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isFileExists(String filePath) {
        return new File(filePath).exists();
    }

    /**
     * Deletes what the folder holds and keeps the folder.
     */
    public static boolean deleteAllInDir(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        // listFiles is null when the path is not a folder or cannot be read.
        if (files == null) {
            return false;
        }
        for (File file : files) {
            // A subfolder is emptied first, since File.delete removes only empty folders; the
            // first failure stops the walk.
            if (file.isDirectory() && !deleteAllInDir(file.getPath())) {
                return false;
            }
            if (!file.delete()) {
                return false;
            }
        }
        return true;
    }
}
