package com.fenranor.maxme.model;

import java.io.File;

import org.webrtc.ContextUtils;

class MaxOsDir {

    public MaxOsDir() {
    }

    /**
     * Get internal directory(User should ensure it's accessible)
     *
     * @return The internal directory which is a String type path.
     */
    public static String getInternalFilesDir(){
        File internalFilesDir = ContextUtils.getApplicationContext().getFilesDir();
        // Returns null when no files directory is available, so callers must handle null.
        if (internalFilesDir != null) {
            return internalFilesDir.getAbsolutePath();
        }
        return null;
    }

}
