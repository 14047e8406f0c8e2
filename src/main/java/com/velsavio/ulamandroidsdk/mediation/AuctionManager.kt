/*
 * Keeps one auction session per ad format (interstitial or rewarded video) and runs it through a
 * cycle. A load request opens the session, collects bid tokens from any bidding adapters and sends
 * a waterfall request. The server's reply arrives as a Waterfalls configuration update, which
 * splits the line items between the bidding registry and the waterfall manager and then starts the
 * auction. SessionCallback ends the session, puts the loaded ad in the shared pool and asks for
 * the next load; a ten-second timer fails the session if no waterfall reply comes first. Session
 * and timer fields are guarded by the object's own monitor, and initialize must run first so that
 * networks are configured and the lifecycle and pool listeners are in place.
 */
package com.velsavio.ulamandroidsdk.mediation

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.velsavio.hubbleandroidsdk.Hubble
import com.velsavio.ulamandroidsdk.UlamSDK
import com.velsavio.ulamandroidsdk.base.AdFormat
import com.velsavio.ulamandroidsdk.base.BaseAd
import com.velsavio.ulamandroidsdk.base.BaseSDKBiddingAdapter
import com.velsavio.ulamandroidsdk.base.ConfigurationListener
import com.velsavio.ulamandroidsdk.base.IBaseNetworkInitializationListener
import com.velsavio.ulamandroidsdk.base.IBaseNetworkInitializationListener.FailureReason
import com.velsavio.ulamandroidsdk.base.IBaseNetworkInitializationListener.InitializationFailure
import com.velsavio.ulamandroidsdk.base.InitializationListener
import com.velsavio.ulamandroidsdk.base.Network2
import com.velsavio.ulamandroidsdk.base.internal.AuctionSessionStore
import com.velsavio.ulamandroidsdk.base.internal.AuctionSessionStore.AuctionSession
import com.velsavio.ulamandroidsdk.configurations.ConfigurationManager
import com.velsavio.ulamandroidsdk.configurations.ConfigurationManager.ConfigurationType
import com.velsavio.ulamandroidsdk.configurations.models.AdType
import com.velsavio.ulamandroidsdk.configurations.models.BaseContentModel
import com.velsavio.ulamandroidsdk.configurations.models.BiddingInfo
import com.velsavio.ulamandroidsdk.configurations.models.BiddingNetwork
import com.velsavio.ulamandroidsdk.configurations.models.Network
import com.velsavio.ulamandroidsdk.configurations.models.NetworkConfigurations
import com.velsavio.ulamandroidsdk.configurations.models.Settings
import com.velsavio.ulamandroidsdk.configurations.models.WaterfallRequestModel
import com.velsavio.ulamandroidsdk.configurations.models.Waterfalls
import com.velsavio.ulamandroidsdk.configurations.models.json
import com.velsavio.ulamandroidsdk.event.helper.DatadogEventTracker
import com.velsavio.ulamandroidsdk.event.models.DatadogEventName
import com.velsavio.ulamandroidsdk.mediation.internal.AdPool.AdPoolListener
import com.velsavio.ulamandroidsdk.mediation.internal.BidTokenCallback
import com.velsavio.ulamandroidsdk.mediation.internal.BiddingRegistry
import com.velsavio.ulamandroidsdk.mediation.internal.BiddingTokenCollector
import com.velsavio.ulamandroidsdk.mediation.internal.InternalMediationHolder
import com.velsavio.ulamandroidsdk.mediation.internal.MediationRegistry
import com.velsavio.ulamandroidsdk.mediation.internal.TimeoutTask
import com.velsavio.ulamandroidsdk.mediation.internal.WaterfallManager
import com.velsavio.ulamandroidsdk.parameters.InitParameters
import com.velsavio.ulamandroidsdk.shared.logger.LogLevel
import com.velsavio.ulamandroidsdk.utils.ContextHolder
import com.velsavio.ulamandroidsdk.utils.UlamLogger
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString

object AuctionManager {

    /**
     * Load requests, configuration updates and auctions run in coroutines on the default
     * dispatcher, off the caller's thread, which is why the explicit locks below are needed.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    private val waterfallManager = WaterfallManager()

    /**
     * Holds the bidding adapters keyed by configured network. It is filled when network
     * configurations arrive and is read on every load request to decide whether bid tokens are
     * collected first.
     */
    private val biddingRegistry = BiddingRegistry()

    /**
     * The one open session per format. It is set by enqueueAdLoadRequest and cleared by
     * endSession; while it is set, further load requests for that format are dropped.
     */
    private var interstitialSession: AuctionSession? = null
    private var rewardedVideoSession: AuctionSession? = null

    /**
     * Reads the open session under the object's monitor, the same lock the other session and timer
     * code here takes, so calls made from inside those blocks re-enter without blocking.
     */
    @Synchronized
    private fun getSession(format: AdFormat): AuctionSession? {
        return when (format) {
            AdFormat.Interstitial -> interstitialSession
            AdFormat.RewardedVideo -> rewardedVideoSession
        }
    }

    /**
     * Pending ten-second session timeouts. A Waterfalls update acts only when it can cancel one,
     * so a reply that arrives after the timeout has fired and cleared this field is ignored.
     */
    private var interstitialTimer: Timer? = null
    private var rewardedVideoTimer: Timer? = null

    /**
     * Refills the pool with no spacing delay whenever an ad is taken from it.
     */
    private val adConsumedListener = object : AdPoolListener {
        override fun onAdConsumed(adFormat: AdFormat) {
            UlamLogger.log(LogLevel.DEBUG, "Auction - AuctionManager - onAdConsumed")
            loadAdIfBelowLimit(adFormat, false)
        }
    }

    /**
     * Opens a session for the format and starts gathering what the waterfall request needs. It
     * returns at once when the format's session lock is held, the app is in the background or a
     * session is already open. The session is recorded under the lock before the coroutine starts,
     * so a second call made in the meantime sees it and returns.
     */
    fun enqueueAdLoadRequest(format: AdFormat, shouldDelay: Boolean) {
        synchronized(this) {
            UlamLogger.log(LogLevel.DEBUG, "Auction - AuctionManager - Enqueue Ad Load Request")

            if (AuctionSessionStore.sessionLock.isLocked(format) || isInBackground || getSession(format) != null) {
                return
            }

            // The session id joins the SDK prefix and the current time; for example, prefix abc at
            // 123456 ms gives abc@123456.
            val sessionPrefix = UlamSDK.sdkPrefix ?: ""
            val session = AuctionSession(
                sessionId = "$sessionPrefix@${System.currentTimeMillis()}",
                adFormat = format
            )
            when (session.adFormat) {
                AdFormat.Interstitial -> interstitialSession = session
                AdFormat.RewardedVideo -> rewardedVideoSession = session
            }

            scope.launch {
                // For example, with the last request at 10000 ms and the time now 12000 ms, 2000
                // ms have passed and the coroutine waits 3000 ms. The first request, while
                // lastRequestTime is still 0, never waits.
                if (shouldDelay) {
                    // Requests closer together than five seconds are spaced out
                    val timeSinceLastRequest = System.currentTimeMillis() - lastRequestTime
                    if (lastRequestTime > 0L && timeSinceLastRequest < 5000L) {
                        UlamLogger.log(LogLevel.DEBUG, "Auction - AuctionManager - Delaying the Ad Load Request")
                        delay(5000L - timeSinceLastRequest)
                    }
                }

                // Stamped after any delay, so the spacing is measured from when the request
                // actually goes out.
                lastRequestTime = System.currentTimeMillis()
                UlamLogger.log(LogLevel.DEBUG, "Auction - AuctionManager - SessionId: ${session.sessionId} - enqueued: ${format.name}")

                val adapters = biddingRegistry.biddingAdapters
                // With no bidding adapters registered, the waterfall is requested at once with no
                // tokens.
                if (adapters.isEmpty()) {
                    requestWaterfall(format = format, bidTokens = null)
                } else {
                    // The collector's callback sends the waterfall request with whatever tokens
                    // the collector has gathered.
                    val collector = BiddingTokenCollector(adapters) { bidTokens ->
                        requestWaterfall(format, bidTokens)
                    }
                    // A 2000 ms TimeoutTask for the collector is scheduled before any token is
                    // asked for, and its timer is handed to the collector. Adapters are asked only
                    // while the collector is not yet complete, and each request is also tracked as
                    // a BidTokenRequest event.
                    if (collector.adapters.isNotEmpty()) {
                        val timer = Timer()
                        timer.schedule(TimeoutTask(collector), 2000L)
                        collector.timer = timer
                        collector.adapters.forEach { adapter ->
                            if (!collector.isComplete) {
                                adapter.value.getBiddingTokenAsync(BidTokenCallback(collector, adapter.key, format))
                                DatadogEventTracker.track(DatadogEventName.BidTokenRequest, format, adapter.key.value)
                            }
                        }
                    } else {
                        // When the collector holds no adapters, its callback runs straight away
                        // with its current tokens.
                        collector.callback(collector.bidTokens)
                    }
                }

                // The ten-second session timeout is armed after the token requests start. It is
                // stored per format so that a Waterfalls update can cancel it.
                synchronized(AuctionManager) {
                    val timer = Timer()
                    timer.schedule(AuctionSessionTimeoutTask(session), 10000L)
                    when (session.adFormat) {
                        AdFormat.Interstitial -> interstitialTimer = timer
                        AdFormat.RewardedVideo -> rewardedVideoTimer = timer
                    }
                }
            }
        }
    }

    /**
     * Starts the interstitial auction when called with no formats or with Interstitial among them;
     * a call naming only RewardedVideo does nothing. It needs an open session and an unlocked
     * format. It publishes the session to AuctionSessionStore under that store's lock, then runs
     * the waterfall manager's auction in a coroutine with a SessionCallback bound to the session.
     */
    @Synchronized
    fun startAuction(vararg adFormats: AdFormat) {
        if (adFormats.isEmpty() || adFormats.contains(AdFormat.Interstitial)) {
            val format = AdFormat.Interstitial
            if (AuctionSessionStore.sessionLock.isLocked(format)) {
                return
            }

            val session = getSession(format) ?: return

            synchronized(AuctionSessionStore.sessionLock) {
                when (session.adFormat) {
                    AdFormat.Interstitial -> AuctionSessionStore.interstitialSession = session
                    AdFormat.RewardedVideo -> AuctionSessionStore.rewardedVideoSession = session
                }
            }

            val sessionCallback = SessionCallback(session)

            DatadogEventTracker.trackAuctionStarted(session.adFormat)

            scope.launch {
                waterfallManager.startAuction(session, sessionCallback)
            }
        }
    }

    /**
     * Enqueues a load only while the pool holds fewer ads than the configured interstitial cache
     * size, which is 2 when settings give none. With a limit of 2, a pool of 1 triggers a request
     * and a pool of 2 does not. Rewarded video never enqueues from here.
     */
    fun loadAdIfBelowLimit(adFormat: AdFormat, shouldDelay: Boolean) {
        when (adFormat) {
            AdFormat.Interstitial -> {
                val maxAds = InternalMediationHolder.adPool.size() >= (ConfigurationManager.settings?.interstitial?.intAdsCached?.toInt() ?: 2)
                if (!maxAds) {
                    enqueueAdLoadRequest(adFormat, shouldDelay)
                }
            }
            AdFormat.RewardedVideo -> {}
        }
    }

    /**
     * Builds and sends the waterfall request; the server's answer comes back through
     * configurationsListener as a Waterfalls update.
     */
    private fun requestWaterfall(format: AdFormat, bidTokens: List<BiddingNetwork>?) {
        val adType = when (format) {
            AdFormat.Interstitial -> AdType.Interstitial
            AdFormat.RewardedVideo -> AdType.RewardedVideo
        }

        // A null token list and an empty one both become an empty BiddingInfo.
        val biddingInfo = if (bidTokens.isNullOrEmpty()) {
            BiddingInfo(emptyList())
        } else {
            BiddingInfo(bidTokens)
        }

        val model = WaterfallRequestModel(
            clientVersion = Hubble.autofill.clientGameVersion(),
            waterfallInfo = synchronized(AuctionSessionStore::class.java) {
                synchronized(AuctionSessionStore.sessionLock) {
                    when (format) {
                        AdFormat.Interstitial -> AuctionSessionStore.interstitialWaterfallStages.values.toList()
                        AdFormat.RewardedVideo -> AuctionSessionStore.rewardedWaterfallStages.values.toList()
                    }
                }
            },
            adType = adType,
            bundleId = UlamLogger.bundleId(),
            userId = Hubble.userId,
            biddingInfo = biddingInfo
        )

        ConfigurationManager.send(ConfigurationType.WaterfallRequest, json.encodeToString(model))
    }

    /**
     * When at least one network has registered, notifies the listener and clears it, so later
     * calls return true without notifying again. Returns false while no network has registered.
     */
    fun completeInitialization(): Boolean {
        if (MediationRegistry.registeredCount > 0) {
            MediationRegistry.initializationListener?.onInitializationCompleted()
            MediationRegistry.initializationListener = null
            return true
        }
        return false
    }

    /**
     * Wall-clock time of the last load request sent, 0 until the first one; it is read and written
     * inside load-request coroutines.
     */
    private var lastRequestTime = 0L
    /**
     * Handles each configuration update in a coroutine. Network configurations create adapters and
     * start network initialisation; waterfalls configure and start the open interstitial session.
     */
    val configurationsListener = object : ConfigurationListener {
        override fun onConfigurationUpdated(configurationsType: ConfigurationType, data: BaseContentModel?) {
            scope.launch {
                when (data) {
                    is Settings -> {}
                    is NetworkConfigurations -> {
                        // Unsupported networks are logged and skipped. For the others, a failure
                        // to create an adapter is logged and the next network is tried.
                        data.networks.forEach { networkConfig ->
                            if (networkConfig.network == Network.Unsupported) {
                                UlamLogger.log(LogLevel.ERROR, "Auction - AuctionManager - Network has an invalid configuration or it is not supported by the Ulam SDK: ${networkConfig.network.value}")
                            } else {
                                try {
                                    val network = when (networkConfig.network) {
                                        Network.AdColony -> Network2.AdColony
                                        Network.AdMob -> Network2.AdMob
                                        Network.AppLovin -> Network2.AppLovin
                                        Network.BidMachine -> Network2.BidMachine
                                        Network.Facebook -> Network2.Facebook
                                        Network.Fyber -> Network2.Fyber
                                        Network.InMobi -> Network2.InMobi
                                        Network.IronSource -> Network2.IronSource
                                        Network.Mintegral -> Network2.Mintegral
                                        Network.Tapjoy -> Network2.Tapjoy
                                        Network.UnityAds -> Network2.UnityAds
                                        Network.Vungle -> Network2.Vungle
                                        Network.Unsupported -> Network2.Unsupported
                                    }
                                    // An adapter_name string in the network's parameters overrides
                                    // the adapter name on the Network2 entry before the adapter is
                                    // created.
                                    networkConfig.parameters?.let { listOf(it) }?.forEach { networksParameters ->
                                        (networksParameters["adapter_name"] as? String)?.let {
                                            network.adapterName = it
                                        }
                                    }
                                    val adapter = MediationRegistry.createAdapter(
                                        network = network,
                                        parameters = InitParameters(networkConfig.appKey, ContextHolder.context?.get())
                                    )
                                    // Marking the Network2 entry as bidding is what later routes
                                    // its waterfall line items to the bidding registry instead of
                                    // the waterfall manager.
                                    if (adapter is BaseSDKBiddingAdapter) {
                                        network.isBidding = true
                                        biddingRegistry.biddingAdapters[networkConfig.network] = adapter
                                    }
                                } catch (exception: Exception) {
                                    UlamLogger.log(LogLevel.ERROR, "Auction - AuctionManager - Adapter not found for the network: ${networkConfig.network.value}\n${exception.stackTraceToString()}")
                                }
                            }
                        }

                        // Runs once per NetworkConfigurations update, after every network in it
                        // has been handled.
                        MediationRegistry.initialize(InitializationCallback())
                    }
                    is Waterfalls -> {
                        // Waterfall replies are applied to the interstitial format only.
                        val adFormat = AdFormat.Interstitial
                        // True only when a pending session timeout was found and cancelled here.
                        // Cancelling and clearing under the object's monitor keeps this from
                        // racing the timeout task, and purge removes the cancelled task from the
                        // timer.
                        val isCancelled = synchronized(AuctionManager) {
                            when (adFormat) {
                                AdFormat.Interstitial -> {
                                    interstitialTimer?.run {
                                        cancel()
                                        purge()
                                        interstitialTimer = null
                                        true
                                    } ?: false
                                }
                                AdFormat.RewardedVideo -> {
                                    rewardedVideoTimer?.run {
                                        cancel()
                                        purge()
                                        rewardedVideoTimer = null
                                        true
                                    } ?: false
                                }
                            }
                        }

                        // With no pending timeout the reply is ignored. Otherwise the open session
                        // is configured and started, unless its lock is held.
                        if (isCancelled) {
                            val waterfall = data.interstitials ?: emptyList()
                            if (!AuctionSessionStore.sessionLock.isLocked(adFormat)) {
                                getSession(adFormat)?.let { session ->
                                    UlamLogger.log(LogLevel.DEBUG, "Auction - AuctionManager - SessionId: ${session.sessionId} - $adFormat - Configuring Auction Session")
                                    // An empty waterfall clears the session in the waterfall
                                    // manager, and the auction is still started.
                                    if (waterfall.isEmpty()) {
                                        waterfallManager.clearSession(session)
                                    } else {
                                        // Each line item is tagged with the session id and sent to
                                        // the bidding registry or the waterfall manager according
                                        // to its network's bidding flag. A network name with no
                                        // Network2 match is logged and the item is skipped.
                                        waterfall.forEach { lineItem ->
                                            lineItem.note = session.sessionId
                                            val network = try {
                                                Network2.valueOf(lineItem.network.name)
                                            } catch (exception: Exception) {
                                                UlamLogger.log(LogLevel.ERROR, "Auction - AuctionManager - Unknown network: ${lineItem.network.name}\n${exception.stackTraceToString()}")
                                                null
                                            }
                                            network?.let {
                                                if (it.isBidding) {
                                                    biddingRegistry.addLineItem(lineItem, adFormat)
                                                } else {
                                                    waterfallManager.addLineItem(lineItem, adFormat)
                                                }
                                            }
                                        }
                                        // The session's waterfall items replace the manager's
                                        // current waterfall for the format only when there are
                                        // some; an empty list keeps the previous waterfall.
                                        synchronized(waterfallManager) {
                                            val waterfallItems = waterfallManager.getLineItems(session)
                                            if (waterfallItems.isNotEmpty()) {
                                                when (session.adFormat) {
                                                    AdFormat.Interstitial -> waterfallManager.interstitialWaterfall = waterfallItems
                                                    AdFormat.RewardedVideo -> waterfallManager.rewardedVideoWaterfall = waterfallItems
                                                }
                                            }
                                        }
                                    }
                                    // Reached for both an empty and a non-empty waterfall.
                                    startAuction(adFormat)
                                }
                            }
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Set once any session has ended; until then, returning to the foreground does not trigger a
     * load.
     */
    private var hasSessionStarted = false

    /**
     * appStarted skips the refill on the first onStart after registration. isInBackground makes
     * enqueueAdLoadRequest drop requests while the process is stopped.
     */
    private var appStarted = false
    private var isInBackground = false
    val lifecycleObserver = object : DefaultLifecycleObserver {
        // Refills interstitials on a return to the foreground, but only after an earlier onStart
        // and at least one ended session.
        override fun onStart(owner: LifecycleOwner) {
            isInBackground = false
            if (hasSessionStarted && appStarted) {
                loadAdIfBelowLimit(AdFormat.Interstitial, false)
                UlamLogger.log(LogLevel.DEBUG, "Auction - Resumed - Application returning from background")
            }
            appStarted = true
        }
        override fun onStop(owner: LifecycleOwner) {
            isInBackground = true
            UlamLogger.log(LogLevel.DEBUG, "Auction - Paused - Application going to background")
        }
    }

    var initializationListener: InitializationListener? = null

    /**
     * Starts the mediation: the configuration is asked from the server, and the listener is told
     * once a configured network is initialised. The pool is refilled as its ads are taken and as
     * the app returns to the foreground.
     */
    fun initialize(initializationListener: InitializationListener) {
        // The listener is stored before configuration starts so that completeInitialization,
        // reached through the network initialisation callbacks, can find it.
        MediationRegistry.initializationListener = initializationListener
        InternalMediationHolder.adPool.listener = adConsumedListener
        // The observer is added through the main looper because lifecycle observers must be added
        // on the main thread. It may therefore be registered after this method returns.
        Handler(Looper.getMainLooper()).post { ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver) }
        ConfigurationManager.initialize(configurationsListener)
    }

    /**
     * True once any network has registered.
     */
    fun isInitialized() = MediationRegistry.registeredCount > 0

    /**
     * Clears the format's session only when it is still this one, so a late callback or timeout
     * for an older session leaves a newer session open.
     */
    @Synchronized
    private fun endSession(session: AuctionSession) {
        hasSessionStarted = true
        when (session.adFormat) {
            AdFormat.Interstitial -> if (interstitialSession == session) interstitialSession = null
            AdFormat.RewardedVideo -> if (rewardedVideoSession == session) rewardedVideoSession = null
        }
    }

    /**
     * Counts the initialised adapters (one already initialised counts too); the first completes the
     * initialisation.
     */
    private class InitializationCallback : IBaseNetworkInitializationListener {
        override fun onNetworkSDKInitialized(network: String, latency: Double) {
            UlamLogger.log(LogLevel.DEBUG, "Auction - AuctionManager - $network initialised in $latency s")
            // Counting and completing under the registry's lock keeps two networks that finish
            // together from both notifying the listener.
            synchronized(MediationRegistry) {
                MediationRegistry.registeredCount += 1
                completeInitialization()
            }
        }

        override fun onNetworkSDKFailedToInitialize(network: String, latency: Double, failure: InitializationFailure) {
            // A network that reports it is already initialised is counted as initialised.
            if (failure.failureReason == FailureReason.NetworkAlreadyInitialized) {
                onNetworkSDKInitialized(network, latency)
            } else {
                UlamLogger.log(LogLevel.ERROR, "Auction - AuctionManager - $network failed to initialise: ${failure.failureReason} ${failure.failureDescription.orEmpty()}")
            }
        }
    }

    /**
     * Ends the session with its auction: the ad loaded goes to the pool, which is then refilled;
     * without one, the ads waiting for one fail.
     */
    private class SessionCallback(private val session: AuctionSession) : WaterfallManager.AuctionCallback {
        /**
         * The session is ended before the refill so that enqueueAdLoadRequest does not see it as
         * still open. The refill may be held back by the five-second spacing.
         */
        override fun onAdLoaded(ad: BaseAd) {
            endSession(session)
            InternalMediationHolder.adPool.add(ad)
            loadAdIfBelowLimit(session.adFormat, true)
        }

        override fun onAuctionFailed(error: Error) {
            UlamLogger.log(LogLevel.DEBUG, "Auction - AuctionManager - SessionId: ${session.sessionId} - ${error.message}")
            endSession(session)
            // Only the pool is failed; no new load is enqueued here.
            InternalMediationHolder.adPool.fail(session.adFormat, error)
        }
    }

    /**
     * Ends a session whose waterfall did not come in time; the ads waiting for one fail.
     */
    private class AuctionSessionTimeoutTask(private val session: AuctionSession) : TimerTask() {
        override fun run() {
            // Cancelling the timer from inside its own task still lets this run finish. Clearing
            // the field under the object's monitor means a later Waterfalls update finds no
            // pending timeout and ignores the reply.
            synchronized(AuctionManager) {
                when (session.adFormat) {
                    AdFormat.Interstitial -> interstitialTimer = interstitialTimer?.run { cancel(); null }
                    AdFormat.RewardedVideo -> rewardedVideoTimer = rewardedVideoTimer?.run { cancel(); null }
                }
            }
            UlamLogger.log(LogLevel.ERROR, "Auction - AuctionManager - SessionId: ${session.sessionId} - No waterfall received in time")
            // The session is ended before the pool fails, so a load request triggered by that
            // failure can open a new session.
            endSession(session)
            InternalMediationHolder.adPool.fail(session.adFormat, Error("No waterfall was received in time"))
        }
    }
}
