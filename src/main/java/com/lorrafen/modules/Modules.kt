/*
 * Performs one-time setup of the bundled modules in the main process: an RxJava global error
 * handler, identification, lifecycle trackers, consent, a Firebase consent gate and analytics
 * wiring. Order matters where one step's result feeds the next. The single ActivityTracker feeds
 * the session, fragment and application trackers, the consent instance supplies the Firebase
 * observable, and the analytics manager is registered on the Analytics singleton. The call is
 * synchronized and sets initialized only at the end, so a call that throws midway leaves it false,
 * and a later call reruns every step.
 */
package com.lorrafen.modules

import android.content.Context
import com.lorrafen.analytics.Analytics
import com.lorrafen.analytics.AnalyticsManager
import com.lorrafen.analytics.AnalyticsModulesApi
import com.lorrafen.analytics.AnalyticsService
import com.lorrafen.consent2.Consent
import com.lorrafen.extensions.getDebug
import com.lorrafen.firebase.FirebaseWrapper
import com.lorrafen.identification.Identification
import com.lorrafen.lifecycle.Lifecycle
import com.lorrafen.lifecycle.activity.ActivityTrackerImpl
import com.lorrafen.lifecycle.app.ApplicationTrackerImpl
import com.lorrafen.lifecycle.fragment.FragmentTrackerImpl
import com.lorrafen.lifecycle.session.SessionTrackerImpl
import com.lorrafen.modules.log.ModulesLog
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins

/**
 * Entry point for modules initialization
 */
object Modules {

    @Volatile
    private var initialized = false

    /**
     * Initializes lorrafen's internal modules
     * @param context Accepts application [Context]
     */
    @Synchronized
    fun initialize(context: Context) {
        if (initialized) return
        // Secondary processes return without setting initialized, and the process check is cached,
        // so repeated calls stay cheap.
        if (!MultiProcessApplication.isMainProcess(context)) {
            // Multi-process is not supported
            return
        }

        // Setup RxJava ErrorHandler
        if (!RxJavaPlugins.isLockdown() && RxJavaPlugins.getErrorHandler() == null) {
            // Installed only when no handler is set and plugins are not locked down, so an
            // existing handler is kept.
            RxJavaPlugins.setErrorHandler { e ->
                    ModulesLog.e(e) { e.message ?: "" }
                    // Debug builds crash on reported errors, except UndeliverableException, which
                    // RxJava uses for errors that arrive when no subscriber can receive them.
                    if (context.getDebug() && e !is UndeliverableException) {
                        // Rethrow unhandled exception if in debug mode & error is not undeliverable
                        throw e
                    }
            }
        }

        // Register identification module
        Identification.init(context)

        // Register lifecycle module
        val activityTracker = ActivityTrackerImpl()
        val sessionTracker = SessionTrackerImpl(context, activityTracker)
        Lifecycle.init(
            Lifecycle.LifecycleDi(
                context = context,
                activityTracker = activityTracker,
                fragmentTracker = FragmentTrackerImpl(activityTracker),
                applicationTracker = ApplicationTrackerImpl(context, activityTracker),
                sessionTracker = sessionTracker
            )
        )

        // Register consent module
        val consent = Consent.init(context)

        // Setup firebase to obey consent rules for analytics collection.
        FirebaseWrapper.setConsentObservable(
            context,
            consent.analyticsPrivacyObservable.map { service ->
                service.consentMap[AnalyticsService.FIREBASE] == true
            }
        )

        // Setup analytics.
        val analyticsManager = AnalyticsManager.init(context)
        // Throws ClassCastException if the instance does not implement AnalyticsModulesApi.
        val analytics = Analytics.getInstance() as AnalyticsModulesApi
        analytics.setExtraParamsApi(analyticsManager)
        analytics.registerConsumer(analyticsManager)

        // Set last, so only a run that reaches this point blocks later calls.
        initialized = true
    }
}
