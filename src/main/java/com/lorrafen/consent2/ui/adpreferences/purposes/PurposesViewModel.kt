/*
 * Declares private constants: two millisecond timeouts and a vendor list version key.
 */
package com.lorrafen.consent2.ui.adpreferences.purposes

private const val FETCH_VENDOR_LIST_TIMEOUT_MS = 3000L

private const val VENDOR_LIST_TIMEOUT_MS = 10000L
private const val VENDOR_LIST_VERSION = "vendor_list_version"
