package dk.velrotor.search;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "dk.velrotor.search";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2012313722-8-g3a96c758";
  public static final String BRANCH = "20.4.0-release";
}
