/*
 * Decides whether a FragmentActivity can still run fragment transactions, and removes fragments by
 * tag. Both isAllowedToShowFragment variants rely on checkStateOk, which looks at whether the
 * activity is dying and whether its fragment manager is destroyed or has saved state.
 */
package com.lorrafen.extensions

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import io.reactivex.Single

fun FragmentActivity.isAllowedToShowFragment(): Single<Boolean> {
    return Single.just(checkStateOk())
}

/**
 * Single.just takes a value that is already computed, so this check runs when the function is
 * called, not when the Single is subscribed.
 */
fun FragmentActivity.isAllowedToShowFragment(tag: String): Single<Boolean> {
    return Single.just(checkStateOk() && !isFragmentAlreadyAdded(tag))
}

fun FragmentActivity.isFragmentAlreadyAdded(tag: String): Boolean {
    return supportFragmentManager.findFragmentByTag(tag) != null
}

fun FragmentActivity.removeFragment(tag: String) {
    val fragmentManager = supportFragmentManager

    val fragment = fragmentManager.findFragmentByTag(tag) ?: return

    // The commit runs synchronously, and it does not throw even if the fragment manager has
    // already saved its state.
    fragmentManager.beginTransaction()
        .remove(fragment)
        .commitNowAllowingStateLoss()
}

fun Activity.isActivityDead(): Boolean {
    return isDestroyed || isFinishing
}

fun FragmentActivity.checkStateOk(): Boolean {
    return !isActivityDead()
            && !supportFragmentManager.isDestroyed && !supportFragmentManager.isStateSaved
}
