package com.ixvofen.clipboardhelper;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.ixvofen.clipboardhelper";
  public static final String BUILD_TYPE = "debug";
  // Fields from default config.
  @Deprecated
  public static final String APPLICATION_ID = "com.ixvofen.clipboardhelper";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
