/*
 * Constant names and values for the privacy settings screen: action and parameter keys, status and
 * event names, a restart deep link, request header names, an HTTP status code and timeouts. Most
 * header names share one private prefix; the timeouts carry their unit in the constant name.
 */
package com.lorrafen.consent2.ui.privacysettings

internal object PrivacySettingsConstants {

    const val ACTION_CCPA_SETTINGS = "update-ccpa-settings"
    const val ACTION_ADS_PREFERENCES_SETTINGS = "open-gdpr-settings"
    const val ACTION_ERASE_DATA = "delete-user-data"
    const val ACTION_GOTO = "goto"
    const val ACTION_SUPPORT = "support"
    const val ACTION_EVENT = "event"
    const val ACTION_OPEN = "open"

    const val TITLE = "title"
    const val URL = "url"
    const val SCREEN = "screen"
    const val NAME = "name"
    const val STATUS = "status"

    const val STATUS_ON = "on"

    const val DEEP_LINK_RESTART = "lorrafen://launch"

    const val EVENT_NAME_GDPR_SETTINGS_OOPS = "gdpr_settings_oops"
    const val EVENT_NAME_GDPR_SETTINGS_DELETE_YES = "gdpr_settings_delete_yes"

    const val SCHEME_ACTION = "action"

    /**
     * The prefix is private, and each header name is built from it by a compile-time string
     * template; for example, HEADER_LAT becomes "X-Easy-LAT".
     */
    private const val HEADER_PREFIX = "X-Easy"
    const val HEADER_APP_ID = "$HEADER_PREFIX-EAID"
    const val HEADER_EUID = "$HEADER_PREFIX-EUID"
    const val HEADER_APPLIES = "$HEADER_PREFIX-Applies"
    const val HEADER_ADVERTISING_ID = "$HEADER_PREFIX-Advertising-Id"
    const val HEADER_CCPA_DNSO = "$HEADER_PREFIX-CCPA-DNSO"
    const val HEADER_LAT = "$HEADER_PREFIX-LAT"
    const val HEADER_MODULE_VER = "$HEADER_PREFIX-Module-Ver"
    const val HEADER_MODULE_TYPE = "$HEADER_PREFIX-Module-Type"
    const val HEADER_OS_VERSION = "$HEADER_PREFIX-OS-Ver"
    const val HEADER_INSTALLATION_ID = "$HEADER_PREFIX-Installation-Id"
    const val HEADER_RESTART_DEEPLINK = "$HEADER_PREFIX-Restart-Deeplink"
    /**
     * Accept-Language is the standard HTTP header name, so it does not use the prefix.
     */
    const val HEADER_LANGUAGE = "Accept-Language"

    /**
     * 408 is the standard HTTP status code for Request Timeout.
     */
    const val HTTP_REQUEST_TIMEOUT = 408
    /**
     * Milliseconds here, so 10000L is ten seconds; the delete-data timeout below is in seconds, so
     * 30L is thirty seconds.
     */
    const val WEBVIEW_TIMEOUT_MILLIS = 10000L
    const val DELETE_USER_DATA_TIMEOUT_SECONDS = 30L
}
