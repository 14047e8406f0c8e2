/*
 * The AGAP consent choices beside the state: consent of each AGAP partner id, and the AGAP list
 * version they were made on (-1 when unknown).
 */
package com.lorrafen.consent2.agreement.agap

data class AgapConsentStateInfo(
    val agapPartnersConsent: Map<Int, Boolean>,
    val version: Int
) {
    fun deepCopy(): AgapConsentStateInfo = copy(agapPartnersConsent = agapPartnersConsent.toMap())
}
