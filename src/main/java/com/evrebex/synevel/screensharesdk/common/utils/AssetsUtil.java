/*
 * Reads an asset fully into memory, decodes it as UTF-8 and trims surrounding whitespace.
 */
package com.evrebex.synevel.screensharesdk.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Text of a file under assets/, or "" when it is missing.
 */
public class AssetsUtil {

    public static String getString(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            // Trimming drops leading and trailing whitespace, including a final newline.
            return out.toString("UTF-8").trim();
        } catch (IOException e) {
            // Any IOException, from opening or from reading, gives an empty string.
            return "";
        }
    }
}
