/*
 * Switches the activity window to edge-to-edge drawing with visible, transparent system bars whose
 * icon colour contrasts with the background. It first decides whether the background is dark. It
 * then takes one of two paths: the insets-controller API on Android 11 and later, or legacy system
 * UI visibility and window flags on older releases and on devices where isXiaomi() or isMeizu() is
 * true. Both paths end by making the bar colours transparent and, on Android 10 and later, turning
 * off contrast enforcement.
 */
package com.lorrafen.consent2.ui.utils.activity

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import com.lorrafen.consent2.R
import com.lorrafen.extensions.resolveBooleanAttribute
import com.lorrafen.utils.isMeizu
import com.lorrafen.utils.isXiaomi

/**
 * Makes window draw content under system panels and shows the system bars.
 *
 * Uses the insets controller on Android 11+ (except Xiaomi/Meizu),
 * otherwise falls back to system UI visibility flags.
 * If [darkBackground] is null, it is resolved from the theme:
 * [R.bool.eb_consent_fullscreen] = false => [R.attr.eb_consent_darkBackground].
 * [R.bool.eb_consent_fullscreen] = true => [R.attr.eb_consent_darkTheme].
 *
 * @param darkBackground Force dark background with light system icons, or otherwise.
 */
internal fun Activity.showFullscreenWithSystemUi(darkBackground: Boolean? = null) {
    val isFullscreen = resources.getBoolean(R.bool.eb_consent_fullscreen)

    val darkSystemUiIcons = darkBackground ?: if (!isFullscreen) {
        this.resolveBooleanAttribute(R.attr.eb_consent_darkBackground)
    } else {
        this.resolveBooleanAttribute(R.attr.eb_consent_darkTheme)
    }

    val window = this.window
    when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !isXiaomi() && !isMeizu() -> {
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.run {
                show(WindowInsets.Type.systemBars())
                // The second argument is a mask, so only the light-status-bars bit changes. A dark
                // background writes 0, which clears the bit and gives light icons; a light
                // background sets it and gives dark icons.
                setSystemBarsAppearance(
                    if (darkSystemUiIcons) {
                        0
                    } else {
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                    },
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
                setSystemBarsAppearance(
                    if (darkSystemUiIcons) {
                        0
                    } else {
                        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                    },
                    WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                )
            }
        }
        else -> {
            // Assigning instead of or-ing replaces any visibility flags set earlier, so the
            // light-icon bits added below start from a known value.
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            if (darkSystemUiIcons) {
                // Translucent flags make the system draw its own bar backgrounds, so they are
                // cleared to let the transparent colours set below take effect.
                window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                            or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                )
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    window.decorView.systemUiVisibility =
                        window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                } else {
                    // Light navigation bar icons are unavailable, so the navigation bar is made translucent
                    window.decorView.systemUiVisibility =
                        window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                }
            }
        }
    }

    window.statusBarColor = Color.TRANSPARENT
    window.navigationBarColor = Color.TRANSPARENT

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // Without this the system may draw a contrast scrim behind the transparent bars; turning
        // enforcement off keeps them fully clear.
        window.isStatusBarContrastEnforced = false
        window.isNavigationBarContrastEnforced = false
    }
}
