/*
 * Process-wide mutable flags that are both false until assigned. As a Kotlin object they keep
 * their values for the life of the process.
 */
package com.lorrafen.consent2.ui.adpreferences.common

/**
 * Contains information about pending restart of app and firebase consent state on cold launch.
 */
internal object ColdLaunchInfoHolder {
    var pendingRestart: Boolean = false
    var firebaseHadConsent: Boolean = false
}
