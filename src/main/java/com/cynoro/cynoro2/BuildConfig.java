package com.cynoro.cynoro2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cynoro.Imagine";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "imagine";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "3.3.01";
}
