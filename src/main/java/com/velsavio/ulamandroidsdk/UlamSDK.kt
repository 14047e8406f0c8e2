package com.velsavio.ulamandroidsdk

import android.content.Context

import com.velsavio.ulamandroidsdk.base.AdFormat
import com.velsavio.ulamandroidsdk.base.BaseAd
import com.velsavio.ulamandroidsdk.base.InitializationListener
import com.velsavio.ulamandroidsdk.event.helper.AdOpportunityEventJob
import com.velsavio.ulamandroidsdk.event.helper.DatadogEventTracker
import com.velsavio.ulamandroidsdk.event.helper.EventCoroutineHelper
import com.velsavio.ulamandroidsdk.event.helper.InitializationCompletedEventJob
import com.velsavio.ulamandroidsdk.event.helper.InitializationEventJob
import com.velsavio.ulamandroidsdk.event.helper.VideoPressButtonEventJob
import com.velsavio.ulamandroidsdk.event.helper.VideoRewardAttributionEventJob
import com.velsavio.ulamandroidsdk.event.models.DatadogEventName
import com.velsavio.ulamandroidsdk.event.reporter.ReporterRegistry
import com.velsavio.ulamandroidsdk.mediation.AuctionManager
import com.velsavio.ulamandroidsdk.mediation.internal.MediationRegistry
import com.velsavio.ulamandroidsdk.privacy.DataProtectionType
import com.velsavio.ulamandroidsdk.shared.logger.LogLevel
import com.velsavio.ulamandroidsdk.utils.ContextHolder
import com.velsavio.ulamandroidsdk.utils.UlamLogger

import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.launch

object UlamSDK {
    /**
     * Shared by every initialize call; it exists only to time out initialization and its pending
     * time-out task is cancelled once initialization completes.
     */
    @JvmField
    val timer = Timer()

    /**
     * What the ids of the auction sessions start with: the app's package name, once the SDK has its
     * context.
     */
    val sdkPrefix: String?
        get() = ContextHolder.context?.get()?.packageName

    /**
     * Initializes and configures the Ulam SDK. It is a mandatory step to integrate it into your
     * application. Typically it is done on the Application singleton of your application, setting
     * it up early in the lifecycle. It will setup mediated networks too. It is recommended to add
     * it on this specific Application onCreate override:
     *
     * class UlamAppClass: Application() {
     *     override fun onCreate() {
     *          super.onCreate()
     *     }
     * }
     */
    @JvmStatic
    fun initialize(
        context: Context,
        listener: SDKInitializationListener
    ) {
        // Setup Context holder
        ContextHolder.context = WeakReference(context)

        // Start reporters
        ReporterRegistry.initialize()

        // Trigger initialization event
        DatadogEventTracker.scope().launch { InitializationEventJob() }

        var timeoutTask: TimerTask? = null

        // Initialize AuctionManager
        AuctionManager.initialize(initializationListener = object : InitializationListener {
            override fun onInitializationCompleted() {
                // Cancelling stops the pending time-out task if initialization wins the race. Only
                // the task is cancelled, so the shared Timer accepts later initialize calls.
                timeoutTask?.cancel()
                timer.purge()

                listener.onInitializationCompleted()
                DatadogEventTracker.scope().launch { InitializationCompletedEventJob() }
                UlamLogger.log(level = LogLevel.VERBOSE, message = "UlamSDK - UlamSDK has been successfully initialized.")
            }
        })

        // Setup timer for initialisation time out
        val task =
            object : TimerTask() {
                // The task can still fire if it is already running when onInitializationCompleted
                // cancels the task; the isInitialized check keeps a failure from following a
                // success in that window.
                override fun run() {
                    UlamLogger.log(level = LogLevel.VERBOSE, message = "UlamSDK - UlamSDK initialization has reached time out.")

                    // Checked only once, when the 10000 ms delay elapses; completing later does
                    // not produce a second callback. Failure is reported only if AuctionManager
                    // still reports not initialized at that moment.
                    if (!AuctionManager.isInitialized()) {
                        UlamLogger.log(level = LogLevel.VERBOSE, message = "UlamSDK - UlamSDK has failed to initialize.")

                        // Runs on the Timer's own background thread, so the listener may be called
                        // off the main thread.
                        listener.onInitializationFailed(
                            Error("ULAM SDK initialisation timed out.")
                        )
                    }
                }
            }
        timer.schedule(task, 10000)
        timeoutTask = task

        // Log initialisation start
        UlamLogger.log(
            level = LogLevel.VERBOSE,
            message = "UlamSDK - UlamSDK initialization started - ${"release".uppercase()} - 0.5.5."
        )
    }

    /**
     * Use this method to notify the SDK of the data protection requested from the user.
     */
    @JvmStatic
    fun setDataProtectionPolicy(
        dataProtection: DataProtectionType,
        userConsent: Boolean
    ) {
        // Stored in the registry as well as pushed to each adapter, so the value is kept alongside
        // the adapters that already received it.
        MediationRegistry.dataProtectionPolicy = dataProtection to userConsent
        MediationRegistry.adapters.forEach { it.value.setDataProtectionPolicy(dataProtection, userConsent) }
    }

    /**
     * Use this method to turn debug logging on or off for the SDK and its mediated adapters.
     */
    @JvmStatic
    fun setLoggingDebug(
        debugLogs: Boolean
    ) {
        // Stored in the registry before it is pushed to the current adapters.
        MediationRegistry.loggingDebug = debugLogs
        MediationRegistry.adapters.forEach { it.value.setLoggingDebug(debugLogs) }

        // With debugging off, only ERROR-level messages are logged, so the VERBOSE initialization
        // messages are dropped.
        UlamLogger.logLevel = (if (debugLogs) LogLevel.VERBOSE else LogLevel.ERROR)
    }

    /**
     * SetUserId passes an id that identifies the current user to the SDK and its mediated adapters.
     */
    @JvmStatic
    fun setUserId(
        userId: String
    ) {
        // Stored in the registry before it is pushed to every current adapter.
        MediationRegistry.userId = userId
        MediationRegistry.adapters.forEach { it.value.setUserId(userId) }
    }

    @JvmStatic
    fun adOpportunityEvent(adFormat: AdFormat, network: String, placementId: String, placementName: String? = null) {
        // The detailed opportunity job runs only for interstitials, while every format is still
        // tracked below.
        if (adFormat == AdFormat.Interstitial) {
            EventCoroutineHelper.scope().launch { AdOpportunityEventJob(adFormat, placementId, placementName) }
        }

        DatadogEventTracker.track(eventName = DatadogEventName.Opportunity, adFormat = adFormat, network = network)
    }

    @JvmStatic
    fun videoRewardAttributionEvent(placement: BaseAd, product: String, amount: Long) {
        // The attribution job runs only for rewarded video, but the Datadog event is tracked for
        // any format.
        if (placement.adFormat == AdFormat.RewardedVideo) {
            EventCoroutineHelper.scope().launch { VideoRewardAttributionEventJob(placement, product, amount) }
        }

        DatadogEventTracker.track(eventName = DatadogEventName.RewardAttribution, adFormat = placement.adFormat, network = placement.network)
    }

    @JvmStatic
    fun videoPressButtonEvent(placement: BaseAd, placementName: String) {
        // The press-button job runs only for rewarded video, but the Datadog event is tracked for
        // any format.
        if (placement.adFormat == AdFormat.RewardedVideo) {
            EventCoroutineHelper.scope().launch { VideoPressButtonEventJob(placement, placementName) }
        }

        DatadogEventTracker.track(eventName = DatadogEventName.PressButton, adFormat = placement.adFormat, network = placement.network)
    }

    /**
     * Adds a failure callback, which the SDK uses only for the initialization time-out.
     */
    interface SDKInitializationListener : InitializationListener {
        override fun onInitializationCompleted()
        fun onInitializationFailed(error: Error)
    }
}
