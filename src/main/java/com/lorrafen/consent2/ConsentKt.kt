@file:JvmName("ConsentKt")

package com.lorrafen.consent2

/**
 * Google vendor id: 755.
 */
const val GOOGLE_VENDOR_ID = 755
