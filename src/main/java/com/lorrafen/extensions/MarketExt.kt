/*
 * Opens an app's store page, first through the market scheme and then, if no activity accepts
 * that, through the web details URL. openLink reports whether startActivity succeeded.
 */
package com.lorrafen.extensions

import android.content.Context
import android.content.Intent
import android.net.Uri

private const val MARKET_APP_DETAILS_ID = "market://details?id="
private const val MARKET_WEB_DETAILS_ID = "https://play.google.com/store/apps/details?id="

/**
 * Makes an attempt to open googlePlay store.
 * If there is no Google Play Store, tries opening link in web browser.
 *
 * @param [packageName] app to open
 */
fun Context.openAppInPlayStore(packageName: String = this.packageName) {
    if (!openLink(MARKET_APP_DETAILS_ID + packageName)) {
        openLink(MARKET_WEB_DETAILS_ID + packageName)
    }
}

fun Context.openLink(link: String): Boolean {
    val intent = Intent(Intent.ACTION_VIEW)

    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.data = Uri.parse(link)

    // Any exception from startActivity, such as no app handling the URI, becomes false instead of
    // propagating.
    return runCatching { startActivity(intent) }.isSuccess
}
