/*
 * Declares the public contract for tracking the fragments of one activity as a stream of
 * (state, fragment) events.
 */
package com.lorrafen.lifecycle.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.lorrafen.PublicApi

import io.reactivex.Observable

/**
 * Tracks fragment lifecycle.
 */
@PublicApi
interface FragmentTracker {

    /**
     * @return [Observable] which emits (state, fragment) values on fragment lifecycle events of
     * [activity]; it completes when the activity is destroyed.
     */
    fun asObservable(activity: FragmentActivity): Observable<Pair<Int, Fragment>>
}
