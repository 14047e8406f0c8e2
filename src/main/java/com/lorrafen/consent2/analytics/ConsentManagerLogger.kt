/*
 * Analytics events of the consent flow: onboarding finished, region changed and LAT changed.
 */
package com.lorrafen.consent2.analytics

internal interface ConsentManagerLogger {

    fun logOnboardingFinished()

    fun logRegionChanged()

    fun logLatStateChanged()
}
