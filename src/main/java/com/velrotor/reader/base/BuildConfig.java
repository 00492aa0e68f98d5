package com.velrotor.reader.base;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.velrotor.reader.base";
  public static final String BUILD_TYPE = "release";
  public static final String BRANCH = "20.4.0-release";
  // Field from the library project
  public static final String VERSION_NAME = "2012313722-8-g3a96c758";
}
