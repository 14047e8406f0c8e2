/*
 * Contract for consent to additional GAP partners. It extends the shared state handling with the
 * stored consent string, per-vendor consent info and list lookups. It also offers operations to
 * accept all, set state and info together, reset, or clear. The list lookups suspend, so callers
 * need a coroutine.
 */
package com.lorrafen.consent2.agreement.agap

import com.lorrafen.consent2.agreement.BaseConsentManager
import com.lorrafen.consent2.agreement.agap.list.AgapPartner

/**
 * Manager for handling consent for Additional GAP partners.
 * GAP - a list of vendors specifically approved outside the IAB framework.
 */
interface AgapConsentManager : BaseConsentManager<AgapConsentState> {

    /**
     * Agap consent string
     */
    val agapConsent: String?

    /**
     * Get consent state for each vendor
     */
    val consentStateInfo: AgapConsentStateInfo

    /**
     * Get all vendors that require consent
     */
    suspend fun getAgapPartnerList(): List<AgapPartner>

    /**
     * Accept all Agap vendors
     */
    fun acceptAll()

    /**
     * Return agap partners count
     */
    suspend fun getPartnersCount(): Int

    /**
     * Reset consent state
     */
    fun resetConsentState()

    /**
     * Set Agap consent fields
     */
    fun set(state: AgapConsentState, consentStateInfo: AgapConsentStateInfo)

    fun clear()
}
