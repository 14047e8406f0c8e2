/*
 * Publishes the version strings of the bundle and of the core and ads modules as compile-time
 * constants for other code to read.
 */
package com.lorrafen.configuration;

/**
 * Holds information about versions of lorrafen modules.
 */
public final class ModulesVersion {

    /**
     * The full form joins the short form and the type with a hyphen, and holds the same value as
     * BOM_VERSION_WITH_TYPE.
     */
    public static final String BOM_VERSION_FULL = "5.5.0-streamA";
    public static final String BOM_VERSION_SHORT = "5.5.0";
    public static final String BOM_VERSION_TYPE = "streamA";
    public static final String BOM_VERSION_WITH_TYPE = "5.5.0-streamA";

    public static final String CORE_VERSION = "5.5.0";
    public static final String ADS_VERSION = "5.5.0";
    /**
     * Holds the word "excluded" in place of a version number.
     */
    public static final String STORE_VERSION = "excluded";
}
