package com.velsavio.platform;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.velsavio.platform";
  public static final boolean BUILD_WITH_TOOLS = false;
  public static final String BUILD_TYPE = "release";
}
