/*
 * Runs a block on the foreground activity only when one exists and isActivityDead reports it
 * alive; otherwise it returns without doing anything.
 */
package com.lorrafen.lifecycle.activity

import android.app.Activity

import com.lorrafen.ModulesApi
import com.lorrafen.extensions.isActivityDead

/**
 * Executes given block if current activity is available and not dead.
 * @param block Block to be executed.
 */
@ModulesApi
fun ActivityTracker.withCurrentActivity(block: Activity.() -> Unit) {
    val activity = foregroundActivity ?: return
    if (activity.isActivityDead()) return

    block(activity)
}
