package altalor.com.fenranor.maxme.model;

import java.io.File;

import org.webrtc.ContextUtils;

/**
 * Package-private helper with no state; its static method needs no instance.
 */
class MaxOsDir {

    public MaxOsDir() {
    }

    /**
     * Returns the absolute path of the application's internal files directory,
     * or null if it is not available.
     */
    public static String getInternalFilesDir() {
        File file = ContextUtils.getApplicationContext().getFilesDir();
        return file != null ? file.getAbsolutePath() : null;
    }
}
