/*
 * Wraps an activity weakly together with a mutable ActivityState code. Equality rests on the
 * activity's hash code, taken at construction, so the wrapper stays comparable after the activity
 * is collected.
 */
package com.lorrafen.lifecycle.activity

import android.app.Activity

import java.lang.ref.WeakReference

class StatefulActivity(activity: Activity, state: Int = ActivityState.CREATED) {

    private val activityRef = WeakReference(activity)
    /**
     * Captured eagerly because the weak reference may be cleared later.
     */
    private val hashCode = activity.hashCode()

    val context: Activity? get() = activityRef.get()
    @ActivityState
    var state: Int = state

    override fun hashCode(): Int = hashCode

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as StatefulActivity

        // Two wrappers of the same activity are equal whatever their state values.
        return hashCode == other.hashCode
    }
}
