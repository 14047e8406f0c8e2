/*
 * Keeps the CCPA applies flag and the IAB string in CcpaConsentSettings, calling onStateChanged
 * after each write. On construction it subscribes to the region stream and sets applies to true
 * only for Region.US_CA, so each region emission rewrites the flag. Forcing an update asks the
 * applies provider to post again. Reset and clear both delete the stored string and set the state
 * to UNKNOWN.
 */
package com.lorrafen.consent2.agreement.ccpa

import com.lorrafen.consent2.agreement.BaseConsentManagerImpl
import com.lorrafen.consent2.applies.AppliesProvider
import com.lorrafen.consent2.applies.Region
import com.lorrafen.utils.CalendarProvider
import io.reactivex.rxkotlin.subscribeBy

/**
 * Default implementation of [CcpaConsentManager].
 */
internal class CcpaConsentManagerImpl(
    private val settings: CcpaConsentSettings,
    private val appliesProvider: AppliesProvider,
    calendar: CalendarProvider,
) : CcpaConsentManager,
    BaseConsentManagerImpl<CcpaConsentState>(settings, calendar) {

    override var applies: Boolean
        get() = settings.applies.get()
        set(value) {
            settings.applies.set(value)
            onStateChanged()
        }

    override var ccpaString: String
        get() = settings.iabCcpaString.get()
        set(value) {
            settings.iabCcpaString.set(value)
            onStateChanged()
        }

    init {
        appliesProvider.regionObservable
            .subscribeBy { region -> applies = (region == Region.US_CA) }
    }

    override fun forceUpdateConsentString() {
        appliesProvider.forcePostApplies()
    }

    override fun resetConsentState() {
        settings.iabCcpaString.delete()
        super.state = CcpaConsentState.UNKNOWN
    }

    override fun clear() {
        settings.iabCcpaString.delete()
        super.state = CcpaConsentState.UNKNOWN
    }
}
