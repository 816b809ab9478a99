package com.welrinor.airsdk;

/**
 * Build constants of the airsdk library (release build).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.welrinor.airsdk";
}
