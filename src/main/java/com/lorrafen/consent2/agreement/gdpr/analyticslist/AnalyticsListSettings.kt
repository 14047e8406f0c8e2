/*
 * Persisted list version that the provider compares with AnalyticsData.VERSION.
 */
package com.lorrafen.consent2.agreement.gdpr.analyticslist

import com.lorrafen.rx.EasyRxPreference

internal interface AnalyticsListSettings {

    val analyticsListVersion: EasyRxPreference<Int>
}
