/*
 * Adds easy and ads consent accept-tap events to the base UI logger.
 */
package com.lorrafen.consent2.ui.consentrequest.analytics

import com.lorrafen.consent2.ui.base.analytics.BaseUiLogger

interface ConsentRequestLogger : BaseUiLogger {

    fun logEasyConsentAcceptClicked()

    fun logAdsConsentAcceptClicked()
}
