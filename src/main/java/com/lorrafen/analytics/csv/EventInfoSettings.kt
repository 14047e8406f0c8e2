/*
 * Stored state of the event config: the last CSV that parsed, the app version it was stored
 * under, and the ETag of the last download.
 */
package com.lorrafen.analytics.csv

interface EventInfoSettings {
    var eventInfoConfig: String
    var eventInfoConfigAppVersion: String?
    var eventInfoConfigETag: String?
}
