/*
 * Creates a file at an absolute path, making any missing parent directories, and deletes files;
 * both report failure through the return value instead of throwing.
 */
package com.renvivex.imsdk.common.util;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    private static final String TAG = "FileUtils";

    public static File createFile(String absolute) {
        if (TextUtils.isEmpty(absolute)) {
            return null;
        }

        File file = new File(absolute);
        // An existing path, even a directory, is returned as is; only a missing path gets created.
        if (file.exists()) {
            return file;
        }

        // A missing path that ends in the separator names a directory, so no file is made and null
        // is returned.
        if (absolute.endsWith(File.separator)) {
            return null;
        }

        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            if (!parent.mkdirs()) {
                return null;
            }
        }

        try {
            // createNewFile returns false if something appeared at the path after the exists
            // check, which also yields null.
            if (file.createNewFile()) {
                return file;
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean deleteFile(File file) {
        if (file == null) {
            // A null file counts as nothing to delete, so it reports success.
            return true;
        }
        return file.delete();
    }

}
