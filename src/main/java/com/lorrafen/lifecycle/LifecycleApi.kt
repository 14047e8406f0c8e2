/*
 * Declares the public contract of the lifecycle module. It offers tracker properties, plus as*
 * accessors that return the same trackers or adapt their event streams to Flow or RxJava
 * Observable. Activity and fragment streams emit pairs of an Int state code and the object
 * concerned.
 */
package com.lorrafen.lifecycle

import android.app.Activity

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.lorrafen.PublicApi
import com.lorrafen.lifecycle.activity.ActivityTracker
import com.lorrafen.lifecycle.app.ApplicationTracker
import com.lorrafen.lifecycle.fragment.FragmentTracker
import com.lorrafen.lifecycle.session.Session
import com.lorrafen.lifecycle.session.SessionTracker

import io.reactivex.Observable

import kotlinx.coroutines.flow.Flow

/**
 * Public [Lifecycle] interface.
 * Implemented by [Lifecycle].
 */
@PublicApi
interface LifecycleApi {

    val activityTracker: ActivityTracker

    val fragmentTracker: FragmentTracker

    val applicationTracker: ApplicationTracker

    val sessionTracker: SessionTracker

    /**
     * In Lifecycle the as* accessors resolve through getInstance, while the properties belong to
     * the receiving instance.
     */
    fun asSessionTracker(): SessionTracker

    fun asSessionFlow(): Flow<Session>

    fun asSessionObservable(): Observable<Session>

    fun asApplicationTracker(): ApplicationTracker

    fun asApplicationFlow(): Flow<Int>

    fun asApplicationObservable(): Observable<Int>

    fun asActivityTracker(): ActivityTracker

    fun asActivityFlow(): Flow<Pair<Int, Activity>>

    fun asActivityObservable(): Observable<Pair<Int, Activity>>

    fun asFragmentTracker(): FragmentTracker

    /**
     * Takes a FragmentActivity because fragment events are observed per activity, not globally.
     */
    fun asFragmentObservable(activity: FragmentActivity): Observable<Pair<Int, Fragment>>
}
