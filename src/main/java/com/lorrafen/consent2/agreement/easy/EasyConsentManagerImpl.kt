/*
 * Easy consent manager: the stored terms state, which applies to every user.
 */
package com.lorrafen.consent2.agreement.easy

import com.lorrafen.consent2.agreement.BaseConsentManagerImpl
import com.lorrafen.utils.CalendarProvider

/**
 * Default implementation of [EasyConsentManager]. The terms apply to every user.
 */
internal class EasyConsentManagerImpl(
    settings: EasyConsentSettings,
    calendarProvider: CalendarProvider
) : EasyConsentManager,
    BaseConsentManagerImpl<EasyConsentState>(settings, calendarProvider) {

    override val applies: Boolean = true
}
