/*
 * Defines the default revenue flag and fixes the Java class name.
 */
@file:JvmName("AdjustAdapterConfigKt")

package com.lorrafen.analytics.adjust

const val DEFAULT_SEND_ADJUST_REVENUE = true
