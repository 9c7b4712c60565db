package com.torbedor.ui;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.torbedor.ui";
  public static final String BUILD_TYPE = "publish";
  public static final String FLAVOR = "AMarket";
  public static final int VERSION_CODE = 77219;
  public static final String VERSION_NAME = "1.0.4";
}
