/*
 * Sets the JVM class name and holds the initial-check key as a private constant.
 */
@file:JvmName("ConsentSettingsKt")

package com.lorrafen.consent2

private const val KEY_IS_INITIAL_CHECK_PASSED = "isInitialCheckPassed"
