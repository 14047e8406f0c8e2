/*
 * Declares one impression callback per consent-flow screen, which ConsentNavigatorImpl calls after
 * each navigation command.
 */
package com.lorrafen.consent2.ui.consent.navigation

internal interface ConsentNavigationLogger {

    fun logEasyPageImpression()

    fun logEasyOptionsPageImpression()

    fun logAdsPageImpression()

    fun logAdsPrefsImpression()

    fun logPartnersImpression()

    fun logPurposeLearnMoreImpression()
}
