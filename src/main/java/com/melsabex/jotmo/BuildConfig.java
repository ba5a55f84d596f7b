package com.melsabex.jotmo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melsabex.jotmo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "jotmo";
  public static final int VERSION_CODE = 4152;
  public static final String VERSION_NAME = "2.51.4";
}
