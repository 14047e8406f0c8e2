/*
 * Wipes user data by calling ActivityManager.clearApplicationUserData, the Android call that
 * erases all data the application has stored on the device.
 */
package com.lorrafen.consent2.ui.privacysettings.deleteuserdata

import android.app.ActivityManager

class ApplicationCleanupManagerImpl(private val activityManager: ActivityManager) : ApplicationCleanupManager {

    override fun clearApplicationUserData() {
        activityManager.clearApplicationUserData()
    }
}
