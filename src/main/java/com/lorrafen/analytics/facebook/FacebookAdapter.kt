/*
 * Forwards analytics events to the Facebook SDK, and logs only daily revenue as purchases. The SDK
 * init callback completes initMaybe with success, and an exception during init fails it instead.
 * Enable and disable change the advertiser ID and auto-logging flags only after init has
 * succeeded. A consent update subscribes to initMaybe, so its data processing options are applied
 * once init resolves, and any earlier pending subscription is disposed first.
 */
package com.lorrafen.analytics.facebook

import android.content.Context
import com.lorrafen.analytics.AnalyticsAdapter
import com.lorrafen.analytics.AnalyticsService
import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.event.EventInfo
import com.lorrafen.analytics.event.RevenueEvent
import com.lorrafen.analytics.log.AnalyticsLog
import com.lorrafen.consent2.ConsentAnalytics
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.math.BigDecimal
import java.util.Currency
import java.util.logging.Level

class FacebookAdapter(private val context: Context) :
    AnalyticsAdapter(AnalyticsService.FACEBOOK, true) {

    /**
     * Built lazily on first use rather than at construction.
     */
    private val logger: AppEventsLogger by lazy { AppEventsLogger.newLogger(context) }
    /**
     * Holds the pending setConsent subscription, which each later call disposes before replacing
     * it.
     */
    private var consentDisposable: Disposable? = null

    override fun initializeInternal() {
        try {
            // Success is signalled only from this callback, after fullyInitialize, so subscribers
            // wait until the SDK is ready.
            FacebookSdk.sdkInitialize(context) {
                FacebookSdk.setAutoLogAppEventsEnabled(true)
                FacebookSdk.fullyInitialize()
                initMaybe.onSuccess(Unit)
            }
            if (AnalyticsLog.isEnabled) {
                AnalyticsLog.logger.log(Level.FINE, "Initialize $TAG")
            }
        } catch (e: Throwable) {
            // Subscribers added by setConsent then run their onError branch.
            initMaybe.onError(e)
            if (AnalyticsLog.isEnabled) {
                AnalyticsLog.logger.log(Level.SEVERE, "Initialize $TAG exception: $e")
            }
        }
    }

    override fun disable() {
        super.disable()
        // Before a successful init the SDK flags stay untouched, and only the base class state
        // changes.
        if (initState.get() == InitState.INIT_SUCCESS) {
            FacebookSdk.setAdvertiserIDCollectionEnabled(false)
            FacebookSdk.setAutoLogAppEventsEnabled(false)
        }
    }

    override fun enable() {
        super.enable()
        if (initState.get() == InitState.INIT_SUCCESS) {
            FacebookSdk.setAdvertiserIDCollectionEnabled(true)
            FacebookSdk.setAutoLogAppEventsEnabled(true)
        }
    }

    override suspend fun deleteAnalyticsData(context: Context) {
        if (AnalyticsLog.isEnabled) {
            AnalyticsLog.logger.log(Level.FINE, "$TAG: deleteAnalyticsData")
        }
        // Deletion is implemented purely by disabling the adapter.
        disable()
    }

    override fun sendEvent(event: Event, eventInfo: EventInfo) {
        if (AnalyticsLog.isEnabled) {
            AnalyticsLog.logger.log(Level.FINE, "$TAG: sendEvent $event")
        }
        logger.logEvent(event.name, event.data)
    }

    override fun sendRevenueEvent(event: RevenueEvent, eventInfo: EventInfo) {
        if (AnalyticsLog.isEnabled) {
            AnalyticsLog.logger.log(Level.FINE, "$TAG: sendRevenueEvent $event")
        }
        // Other revenue types are dropped. For example, revenue 1.5 in "USD" is logged as a
        // BigDecimal 1.5 purchase in USD, and getInstance throws for a code that is not ISO 4217.
        if (event.type == RevenueEvent.RevenueEventType.DAILY_REVENUE) {
            val amount = BigDecimal.valueOf(event.revenue)
            val currency = Currency.getInstance(event.currency)
            logger.logPurchase(amount, currency)
        }
    }

    override fun setConsent(consent: ConsentAnalytics) {
        // The call is skipped only when the map has no true entry for this adapter and init never
        // started. Once init has started, every consent change is applied, including revocations.
        if (consent.consentMap[name] == true || initState.get() != InitState.NOT_INITIALIZED) {
            dispose()
            // A Maybe succeeds, errors or completes empty, and on empty the subscription just
            // disposes itself.
            consentDisposable = initMaybe.subscribeBy(
                onError = {
                    if (AnalyticsLog.isEnabled) {
                        AnalyticsLog.logger.log(Level.SEVERE, "$TAG setDataProcessingOptions: ${it.message}")
                    }
                },
                onComplete = {
                    dispose()
                },
                onSuccess = {
                    setDataProcessingOptions(consent)
                }
            )
        }
    }

    private fun setDataProcessingOptions(consent: ConsentAnalytics) {
        if (FacebookSdk.isInitialized()) {
            // The restricted option is set only when CCPA applies and Facebook is not
            // personalized; otherwise an empty array clears any restriction.
            if (consent.ccpaApplies && !consent.isPersonalized(AnalyticsService.FACEBOOK)) {
                FacebookSdk.setDataProcessingOptions(arrayOf("LDU"), 0, 0)
                if (AnalyticsLog.isEnabled) {
                    AnalyticsLog.logger.log(Level.FINE, "$TAG setDataProcessingOptions: 'LDU', 0, 0")
                }
            } else {
                FacebookSdk.setDataProcessingOptions(arrayOf())
                if (AnalyticsLog.isEnabled) {
                    AnalyticsLog.logger.log(Level.FINE, "$TAG setDataProcessingOptions: empty array")
                }
            }
        }
    }

    private fun dispose() {
        // A null or already disposed subscription is skipped.
        consentDisposable?.takeUnless { it.isDisposed }?.dispose()
    }
}
