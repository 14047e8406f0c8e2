/*
 * Connects the Adjust SDK to the adapter framework. initializeInternal reads the app token from
 * manifest metadata, configures and starts Adjust, then enables it and resolves the init maybe;
 * any failure goes to onError instead. Attribution from both the change listener and
 * getAttribution passes through one filter before reaching attributionFlow. The consent-refused
 * status also arrives on that flow from setConsent. setConsent turns consent into
 * third-party-sharing calls and skips repeats. Events become AdjustEvents with callback
 * parameters. Revenue is forwarded only when the config allows it and the event is real-time.
 */
package com.lorrafen.analytics.adjust

import android.content.Context
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustThirdPartySharing
import com.lorrafen.analytics.AnalyticsAdapter
import com.lorrafen.analytics.AnalyticsService
import com.lorrafen.analytics.event.CustomEvent
import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.event.EventInfo
import com.lorrafen.analytics.event.RevenueEvent
import com.lorrafen.analytics.log.AnalyticsLog
import com.lorrafen.consent2.ConsentAnalytics
import com.lorrafen.extensions.getDebug
import com.lorrafen.extensions.getMetaData
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Adapter integrating Adjust.
 * Sends events, ad revenue, consent and delete data calls.
 * The sandbox environment is used if debug mode is on.
 *
 * @property context [Context] used to initialize Adjust.
 */
class AdjustAdapter(
    private val context: Context
) : AnalyticsAdapter(AnalyticsService.ADJUST, isThirdParty = true) {

    /**
     * The replay cache keeps the last 8 statuses, so collectors that subscribe later still see the
     * init-start, attribution or consent-refused values.
     */
    private val _attributionFlow = MutableSharedFlow<AdjustAttributionStatus>(replay = 8)
    val attributionFlow = _attributionFlow.asSharedFlow()

    /**
     * Read on every sendRevenueEvent, so assigning a new config affects the next revenue event.
     * The default sends revenue, because DEFAULT_SEND_ADJUST_REVENUE is true.
     */
    var config: AdjustAdapterConfig = AdjustAdapterConfig.empty()

    /**
     * Contains previously consent value sent to Adjust, is used to detect gdpr updates.
     */
    private var previouslySentAdjustConsent: AdjustConsent? = null

    /**
     * enable() and the init success signal run only if initAdjust returns normally. Any Throwable,
     * including the missing-token exception, skips both and is reported through onError.
     */
    override fun initializeInternal() {
        try {
            initAdjust(context)

            enable()
            initMaybe.onSuccess(Unit)
            AnalyticsLog.d { "Initialize $TAG" }
        } catch (ex: Throwable) {
            initMaybe.onError(ex)
            AnalyticsLog.e { "Initialize $TAG exception: $ex" }
        }
    }

    /**
     * Initialize Adjust based on the application's metadata.
     */
    private fun initAdjust(context: Context) {
        val appToken = context.getMetaData(META_KEY_ADJUST_APP_TOKEN)
        // A null or empty token aborts setup with an exception that initializeInternal catches.
        if (appToken.isNullOrEmpty()) {
            throw AdjustInitializationException()
        }

        // The debug flag selects the sandbox environment; otherwise production is used.
        val environment = if (context.getDebug()) {
            AdjustConfig.ENVIRONMENT_SANDBOX
        } else {
            AdjustConfig.ENVIRONMENT_PRODUCTION
        }

        val config =
            AdjustConfig(context, appToken, environment).apply {
                // Set before initSdk, so attribution can carry costAmount.
                enableCostDataInAttribution()
                setOnAttributionChangedListener { attribution ->
                    updateAttribution(attribution)
                }
                enableSendingInBackground()

                // The Facebook app id is passed only when the metadata holds a non-empty value.
                context.getMetaData(META_KEY_FACEBOOK_APP_ID)
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { setFbAppId(it) }
            }

        // Emitted before initSdk, so collectors see the start before any attribution the SDK
        // reports.
        _attributionFlow.tryEmit(AdjustInitStarted)

        Adjust.initSdk(config)

        // Asks for the current attribution as well as listening for changes. Both paths share
        // updateAttribution's filter.
        Adjust.getAttribution { attribution ->
            updateAttribution(attribution)
        }
    }

    override fun disable() {
        super.disable()
        Adjust.disable()
        AnalyticsLog.d { "$TAG disable" }
    }

    override fun enable() {
        super.enable()
        Adjust.enable()
        AnalyticsLog.d { "$TAG enable" }
    }

    override suspend fun deleteAnalyticsData(context: Context) {
        AnalyticsLog.d { "$TAG: deleteAnalyticsData" }
        // Asks Adjust to forget this device's data.
        Adjust.gdprForgetMe(context)
    }

    override fun setConsent(consent: ConsentAnalytics) {
        // Sends only when the consent map grants this adapter's name, or when the adapter is past
        // NOT_INITIALIZED. Otherwise, once the consent flow has completed, it emits the
        // consent-refused status.
        if (consent.consentMap[name] == true || initState.get() != InitState.NOT_INITIALIZED) {
            val adjustConsent = AdjustConsent.fromConsentAnalytics(consent)

            // The stored value starts as null, so the first derived consent is always sent.
            if (adjustConsent == previouslySentAdjustConsent) {
                //Adjust consent didn't change, no need send it.
                return
            }

            // Sharing is forced off only when CCPA applies and this adapter is not personalized. A
            // null value leaves the sharing switch unset, so only the granular options below are
            // sent.
            val enableConsentValue = if (consent.ccpaApplies && !consent.isPersonalized(name)) {
                false
            } else {
                null
            }

            AnalyticsLog.config { "$TAG updating consent. enableSharing=${enableConsentValue}, consent=$adjustConsent" }

            val adjustThirdPartySharing = AdjustThirdPartySharing(enableConsentValue)
            adjustThirdPartySharing.addGranularOption(
                "google_dma",
                "eea",
                adjustConsent.eeaValue
            )
            // ad_personalization and ad_user_data both take the same consent value.
            adjustThirdPartySharing.addGranularOption(
                "google_dma",
                "ad_personalization",
                adjustConsent.consentValue
            )
            adjustThirdPartySharing.addGranularOption(
                "google_dma",
                "ad_user_data",
                adjustConsent.consentValue
            )
            Adjust.trackThirdPartySharing(adjustThirdPartySharing)

            // Recorded only after tracking, so a repeat call with equal consent returns early.
            previouslySentAdjustConsent = adjustConsent
        } else {
            if (consent.consentFlowCompleted) {
                _attributionFlow.tryEmit(AdjustConsentNotGranted)
            }
        }
    }

    private fun createAdjustEvent(
        event: Event,
        eventInfo: EventInfo
    ): AdjustEvent {

        // Uses the Adjust token when one exists. Otherwise it falls back to the event name as the
        // token and logs a warning.
        val token = if (eventInfo.hasAdjustToken) {
            eventInfo.adjustToken
        } else {
            AnalyticsLog.w { "$TAG Event ${event.name} has no adjust token, trying to send with event name: $event" }
            event.name
        }

        return AdjustEvent(token).apply {
            if (event.hasData) {
                // Each value is sent as its toString(); a missing value is passed as null.
                for (key in event.data.keySet()) {
                    val value = event.data[key]?.toString()
                    addCallbackParameter(key, value)
                }
            }
        }
    }

    override fun sendEvent(event: Event, eventInfo: EventInfo) {
        AnalyticsLog.d { "$TAG: sendEvent $event" }
        Adjust.trackEvent(createAdjustEvent(event, eventInfo))
    }

    override fun sendRevenueEvent(event: RevenueEvent, eventInfo: EventInfo) {
        AnalyticsLog.d { "$TAG: sendRevenueEvent $event" }
        // Other revenue types, or a disabled config flag, are dropped after the debug log, with
        // nothing sent.
        if (config.sendAdjustRevenue && event.type == RevenueEvent.RevenueEventType.REAL_TIME_REVENUE) {
            val adjustAdRevenue = AdjustAdRevenue(event.adjustMediation)
            adjustAdRevenue.setRevenue(event.revenue, event.currency)
            adjustAdRevenue.setAdRevenueNetwork(event.network)
            adjustAdRevenue.setAdRevenueUnit(event.adUnitId)
            adjustAdRevenue.setAdRevenuePlacement(event.placement)
            Adjust.trackAdRevenue(adjustAdRevenue)
        }
    }

    override fun isEventValid(event: CustomEvent): Boolean {
        // An event is valid if it carries an Adjust token, or if its name alone forms a valid
        // AdjustEvent token.
        return if ((event.hasAdjustToken || AdjustEvent(event.name).isValid)) {
            true
        } else {
            AnalyticsLog.e { "$TAG Invalid event has no info: $event" }
            false
        }
    }

    private fun updateAttribution(attribution: AdjustAttribution) {
        // Attribution without a network is logged and never emitted. An empty campaign becomes
        // null.
        if (attribution.network != null) {
            AnalyticsLog.d { "$TAG Attribution updated: ${attribution.toMap()}" }
            _attributionFlow.tryEmit(
                AdjustAttributionData(
                    network = attribution.network,
                    campaign = attribution.campaign.takeIf { it?.isNotEmpty() == true },
                    costAmount = attribution.costAmount
                )
            )
        } else {
            AnalyticsLog.d { "$TAG Attribution is invalid. Skip: ${attribution.toMap()}" }
        }
    }

    /**
     * The message names the manifest meta-data entry that initAdjust looks up.
     */
    private class AdjustInitializationException : Throwable(
        "Adjust App token not found. " +
            "Please add this line to AndroidManifest: <meta-data android:name=\"$META_KEY_ADJUST_APP_TOKEN\" " +
            "android:value=\"adjust_token_here\" />"
    )
}
