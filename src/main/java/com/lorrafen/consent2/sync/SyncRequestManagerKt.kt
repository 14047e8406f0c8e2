/*
 * Shared constants for the sync request: the JSON content type, the names of the custom headers it
 * sends, and the response key whose object becomes the returned map.
 */
package com.lorrafen.consent2.sync

internal const val CONTENT_TYPE_APPLICATION_JSON = "application/json"
internal const val HEADER_AD_ID = "X-Easy-Advertising-Id"
internal const val HEADER_EASY_APP_ID = "X-Easy-Eaid"
internal const val HEADER_INSTANCE_ID = "X-Easy-Installation-Id"
internal const val HEADER_MODULE_TYPE = "X-Easy-Module-Type"
internal const val HEADER_MODULE_VER = "X-Easy-Module-Ver"
internal const val HEADER_X_EASY_IABGPP_GPPSID = "X-Easy-IABGPP-GppSID"
internal const val HEADER_X_EASY_SESSION = "X-Easy-Session"
internal const val SECTION_NAME = "consent_ads"
