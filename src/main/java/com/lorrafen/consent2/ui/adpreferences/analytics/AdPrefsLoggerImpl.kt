/*
 * Reports user actions on the ad preferences screen as analytics events. Each log method builds an
 * event, lets the consent info provider attach its shared data, and sets an action parameter. All
 * methods except logLearnMore also set a state parameter, and the event is then sent to the
 * analytics consumer. Select-all for purposes uses the same event name as the accept, save and
 * learn-more actions, while select-all for partners uses a separate event name.
 */
package com.lorrafen.consent2.ui.adpreferences.analytics

import com.lorrafen.analytics.AnalyticsEventConsumer
import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.provider.AnalyticsInfoProvider
import com.lorrafen.consent2.ui.base.analytics.BaseUiLoggerImpl

internal class AdPrefsLoggerImpl(
    private val consentInfoProvider: AnalyticsInfoProvider,
    private val analytics: AnalyticsEventConsumer,
) : BaseUiLoggerImpl(consentInfoProvider, analytics), AdPrefsLogger {


    private companion object {
        const val KEY_EVENT = "gdpr_ads_preferences_action"

        const val PARAM_STATE = "state"

        const val KEY_ACTION = "action"
        const val VALUE_ACCEPT_ALL = "accept_all"

        const val VALUE_SAVE_AND_EXIT = "save_and_exit"
        const val VALUE_LEARN_MORE = "learn_more"

        const val STATE_ALL_ACCEPTED = "all accepted"
        const val STATE_ALL_REJECTED = "all rejected"
        const val STATE_PARTIAL = "partial"
    }

    /**
     * newState only picks "accept" or "reject", while state describes the overall selection
     * through asStateParam, so newState = true with state = null logs action "accept" and state
     * "partial".
     */
    override fun logSelectAllPurposes(newState: Boolean, state: Boolean?) {
        val event = Event.Builder(KEY_EVENT)
            .apply(consentInfoProvider::attachToEvent)
            .set(KEY_ACTION, if (newState) "accept" else "reject")
            .set(PARAM_STATE, asStateParam(state))
            .build()

        event.send(analytics)
    }

    /**
     * Builds the same parameters as logSelectAllPurposes, but under the partners event name
     * instead of KEY_EVENT.
     */
    override fun logSelectAllPartners(newState: Boolean, state: Boolean?) {
        val event = Event.Builder("gdpr_ads_partners_action")
            .apply(consentInfoProvider::attachToEvent)
            .set(KEY_ACTION, if (newState) "accept" else "reject")
            .set(PARAM_STATE, asStateParam(state))
            .build()

        event.send(analytics)
    }

    override fun logAcceptAll(state: Boolean?) {
        val event = Event.Builder(KEY_EVENT)
            .apply(consentInfoProvider::attachToEvent)
            .set(KEY_ACTION, VALUE_ACCEPT_ALL)
            .set(PARAM_STATE, asStateParam(state))
            .build()

        event.send(analytics)
    }

    override fun logSaveAndExit(state: Boolean?) {
        val event = Event.Builder(KEY_EVENT)
            .apply(consentInfoProvider::attachToEvent)
            .set(KEY_ACTION, VALUE_SAVE_AND_EXIT)
            .set(PARAM_STATE, asStateParam(state))
            .build()
        event.send(analytics)
    }

    /**
     * Unlike the other actions, no state parameter is set, so this event carries only the attached
     * info and the action.
     */
    override fun logLearnMore() {
        val event = Event.Builder(KEY_EVENT)
            .apply(consentInfoProvider::attachToEvent)
            .set(KEY_ACTION, VALUE_LEARN_MORE)
            .build()
        event.send(analytics)
    }

    /**
     * The when covers all three values of Boolean?, so every caller gets one of the three state
     * strings and null always maps to the partial value.
     */
    private fun asStateParam(state: Boolean?): String =
        when (state) {
            true -> STATE_ALL_ACCEPTED
            false -> STATE_ALL_REJECTED
            null -> STATE_PARTIAL
        }
}
