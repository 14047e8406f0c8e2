package com.velsavio.framework;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String LIBRARY_PACKAGE_NAME = "com.velsavio.framework";
    public static final String BUILD_TYPE = "release";

    public static final boolean BUILD_WITH_TOOLS = false;
}
