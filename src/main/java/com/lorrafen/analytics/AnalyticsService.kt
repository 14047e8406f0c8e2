/*
 * Names each analytics back end and gives it a lowercase string id.
 */
package com.lorrafen.analytics

enum class AnalyticsService(val id: String) {
    ADJUST("adjust"),
    FIREBASE("firebase"),
    FACEBOOK("facebook"),
    ETS("ets")
}
