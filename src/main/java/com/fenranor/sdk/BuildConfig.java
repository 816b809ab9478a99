package com.fenranor.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.fenranor.sdk";
  /**
   * @deprecated Use {@link #LIBRARY_PACKAGE_NAME} instead
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.fenranor.sdk";
  public static final String BUILD_TYPE = "preRelease";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 336;
  public static final String VERSION_NAME = "1.0.2.6439e58";
}
