/*
 * Reads what the app's package, resources and display say about it: debuggable flag, meta-data,
 * version, installer, screen size, languages and theme attributes.
 */
package com.lorrafen.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Process
import android.util.TypedValue
import androidx.core.content.pm.PackageInfoCompat
import com.lorrafen.web.utils.HeaderUtils
import java.io.InputStream

/**
 * The app is built debuggable
 */
fun Context.getDebug(): Boolean = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

/**
 * Value of the application's `<meta-data>` [key], or null
 */
fun Context.getMetaData(key: String): String? =
    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        .metaData?.get(key)?.toString()

fun Context.getVersionName(): String =
    packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()

fun Context.getVersionCode(): String =
    PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0)).toString()

fun Context.getInstallerPackageName(): String? = packageManager.getInstallerPackageName(packageName)

/**
 * Size of the whole display
 */
fun Context.getResolutionReal(): Point? =
    windowManager?.defaultDisplay?.let { display -> Point().also { display.getRealSize(it) } }

/**
 * Size of the display area that the app may use
 */
fun Context.getResolutionApp(): Point? =
    windowManager?.defaultDisplay?.let { display -> Point().also { display.getSize(it) } }

/**
 * The user's languages, as an Accept-Language header
 */
fun Context.getSupportedLanguages(): String = HeaderUtils.getLanguageHeader()

fun isTablet(context: Context): Boolean =
    context.resources.configuration.smallestScreenWidthDp >= 600

/**
 * Resource id that the theme gives [attr], or [defaultValue]
 */
fun Context.resolveAttribute(attr: Int, defaultValue: Int): Int {
    val value = TypedValue()
    return if (theme.resolveAttribute(attr, value, true)) value.resourceId else defaultValue
}

fun Context.resolveBooleanAttribute(attr: Int, defaultValue: Boolean = false): Boolean {
    val value = TypedValue()
    return if (theme.resolveAttribute(attr, value, true)) value.data != 0 else defaultValue
}

/**
 * Starts the app anew in a new process
 */
fun Activity.restartApplication() {
    val intent = packageManager.getLaunchIntentForPackage(packageName)
        ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    if (intent != null) startActivity(intent)
    finishAffinity()
    Process.killProcess(Process.myPid())
}

/**
 * Reads the stream to its end as UTF-8 text, then closes it
 */
fun InputStream.readAndClose(): String = bufferedReader().use { it.readText() }
