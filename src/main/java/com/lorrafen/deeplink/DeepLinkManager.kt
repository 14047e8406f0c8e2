/*
 * Handles the deep link a splash activity is started with. The one link of the modules is the
 * restart link "lorrafen://launch_<package>", which the privacy settings page opens after the user
 * data is deleted: it only starts the app anew, so it is taken off the intent and the start goes on
 * as a plain launch.
 */
package com.lorrafen.deeplink

import android.content.Intent

object DeepLinkManager {

    private const val SCHEME = "lorrafen"

    fun handle(intent: Intent?) {
        if (intent?.data?.scheme == SCHEME) {
            intent.data = null
        }
    }
}
