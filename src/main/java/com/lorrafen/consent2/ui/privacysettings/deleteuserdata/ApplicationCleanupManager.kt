/*
 * Declares wiping of the application's stored user data behind an interface that callers depend
 * on.
 */
package com.lorrafen.consent2.ui.privacysettings.deleteuserdata

interface ApplicationCleanupManager {
    
    fun clearApplicationUserData()
}
