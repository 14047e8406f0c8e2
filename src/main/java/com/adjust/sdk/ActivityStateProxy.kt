/*
 * Read-only view that forwards every property to the wrapped ActivityState on each access, so
 * values follow that object; timeSpentSeconds rounds, e.g. 1499 ms gives 1 and 1500 ms gives 2.
 */
package com.adjust.sdk

internal class ActivityStateProxy(private val activityState: ActivityState) {

    val sessionCount: Int
        get() = activityState.sessionCount

    val subSessionCount: Int
        get() = activityState.subsessionCount

    // Milliseconds rounded to the nearest second
    val timeSpentSeconds: Long
        get() = (activityState.timeSpent + 500) / 1000

    val lastInterval: Long
        get() = activityState.lastInterval

    val sessionLength: Long
        get() = activityState.sessionLength

    val uuid: String
        get() = activityState.uuid

}
