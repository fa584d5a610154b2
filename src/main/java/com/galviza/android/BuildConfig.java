package com.galviza.android;

/**
 * Auto-generated class with build information
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.galviza.fwc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fwc";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.3";
}
