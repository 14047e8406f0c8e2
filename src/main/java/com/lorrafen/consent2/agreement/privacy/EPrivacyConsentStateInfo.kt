/*
 * The ePrivacy consent choices beside the state: the consent of each analytics partner.
 */
package com.lorrafen.consent2.agreement.privacy

import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsListStateInfo

data class EPrivacyConsentStateInfo(
    val analyticsListStateInfo: AnalyticsListStateInfo
) {
    fun deepCopy(): EPrivacyConsentStateInfo = copy(analyticsListStateInfo = analyticsListStateInfo.deepCopy())
}
