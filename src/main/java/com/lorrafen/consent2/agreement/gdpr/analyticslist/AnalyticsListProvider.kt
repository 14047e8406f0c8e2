/*
 * Exposes the analytics catalogue and a one-shot signal for a version change.
 */
package com.lorrafen.consent2.agreement.gdpr.analyticslist

import io.reactivex.Maybe

internal interface AnalyticsListProvider {

    fun getAnalyticsListChangedMaybe(): Maybe<Unit>

    fun getAnalyticsList(): List<AnalyticsData>
}
