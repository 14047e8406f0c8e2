/*
 * Kinds of failure the in-app browser screen reports to its view model.
 */
package com.lorrafen.consent2.ui.browser

@Suppress("EnumEntryName")
internal enum class BrowserErrorType {
    CONNECTION_ERROR,
    HTTP_ERROR,
    SSL_ERROR,
    NO_EXTERNAL_APP_FOUND,
}
