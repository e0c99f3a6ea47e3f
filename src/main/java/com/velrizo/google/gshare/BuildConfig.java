package com.velrizo.google.gshare;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.velrizo.google.gshare";
  public static final String BUILD_TYPE = "debug";
}
