/*
 * Declares a file-private queue length of 50 under facade AnalyticsControllerKt.
 */
@file:JvmName("AnalyticsControllerKt")

package com.lorrafen.analytics.controller

private const val QUEUE_LENGTH = 50
