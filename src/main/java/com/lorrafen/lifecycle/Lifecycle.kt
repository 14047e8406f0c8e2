/*
 * Builds the lifecycle module from an injected LifecycleDi and keeps it in a ModuleHolder
 * companion, which init fills and getInstance reads. The activity tracker is registered with the
 * context at construction. The other trackers are only stored. The as* accessors go through
 * getInstance rather than this, so they read whatever instance the holder keeps. They then adapt
 * tracker flows into RxJava Observables through kotlinx.coroutines.rx2.
 */
package com.lorrafen.lifecycle

import android.app.Activity
import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.lorrafen.PublicApi
import com.lorrafen.lifecycle.activity.ActivityTracker
import com.lorrafen.lifecycle.app.ApplicationTracker
import com.lorrafen.lifecycle.fragment.FragmentTracker
import com.lorrafen.lifecycle.session.Session
import com.lorrafen.lifecycle.session.SessionTracker
import com.lorrafen.utils.ModuleHolder

import io.reactivex.Observable

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.rx2.asObservable

/**
 * Public api for library usage.
 * Call [init] to initialize library module and then you can use [getInstance] method to access module api.
 */
@PublicApi
class Lifecycle private constructor(di: LifecycleDi) : LifecycleApi {

    private val context = di.context

    /**
     * register runs inside apply during construction, so activity tracking starts as soon as init
     * builds the module.
     */
    override val activityTracker: ActivityTracker = di.activityTracker.apply { register(context) }
    override val fragmentTracker: FragmentTracker = di.fragmentTracker
    override val applicationTracker: ApplicationTracker = di.applicationTracker
    override val sessionTracker: SessionTracker = di.sessionTracker


    /**
     * Resolves through getInstance, not this, so the result is the held instance's tracker even if
     * called on another instance.
     */
    override fun asSessionTracker(): SessionTracker = getInstance().sessionTracker
    override fun asSessionFlow(): Flow<Session> = asSessionTracker().asFlow()
    /**
     * asObservable bridges the coroutine Flow to an RxJava 2 Observable, and each subscription
     * starts its own collection of the flow.
     */
    override fun asSessionObservable(): Observable<Session> = asSessionFlow().asObservable()
    override fun asApplicationTracker(): ApplicationTracker = getInstance().applicationTracker
    override fun asApplicationFlow(): Flow<Int> = asApplicationTracker().asFlow()
    override fun asApplicationObservable(): Observable<Int> = asApplicationFlow().asObservable()
    override fun asActivityTracker(): ActivityTracker = getInstance().activityTracker
    override fun asActivityFlow(): Flow<Pair<Int, Activity>> = asActivityTracker().asFlow()
    override fun asActivityObservable(): Observable<Pair<Int, Activity>> = asActivityFlow().asObservable()
    override fun asFragmentTracker(): FragmentTracker = getInstance().fragmentTracker
    /**
     * There is no Flow accessor for fragments here, because the tracker builds an observable
     * scoped to the given activity.
     */
    override fun asFragmentObservable(activity: FragmentActivity): Observable<Pair<Int, Fragment>> =
        asFragmentTracker().asObservable(activity)

    /**
     * The private constructor reference is handed to ModuleHolder, so instances are created only
     * through init.
     */
    companion object : ModuleHolder<LifecycleApi, LifecycleDi>(::Lifecycle) {
        // These overrides only delegate to ModuleHolder; JvmStatic exposes them as static methods
        // to Java callers.
        @JvmStatic
        override fun init(arg: LifecycleDi): LifecycleApi = super.init(arg)

        @JvmStatic
        override fun getInstance(): LifecycleApi = super.getInstance()

    }

    /**
     * Dependency bundle passed to init; its context is what the activity tracker registers with.
     */
    data class LifecycleDi(
        val context: Context,
        val activityTracker: ActivityTracker,
        val fragmentTracker: FragmentTracker,
        val applicationTracker: ApplicationTracker,
        val sessionTracker: SessionTracker
    )
}
