/*
 * Holds option flags and a log path; each flag defaults to false and the path to an empty string.
 */
package com.fenranor.sdk.model.app;

public class MLOptions {
    public Boolean enableConsoleLog = false;
    public Boolean enableLog = false;
    public String logPath = "";
    public Boolean showZoomOutIcon = false;
    public Boolean showFloatMeetingView = false;
}
