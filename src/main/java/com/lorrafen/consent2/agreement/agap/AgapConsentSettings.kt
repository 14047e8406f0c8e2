package com.lorrafen.consent2.agreement.agap

import com.lorrafen.consent2.agreement.BaseConsentSettings
import com.lorrafen.consent2.agreement.agap.list.AgapListSettings
import com.lorrafen.rx.EasyRxPreference

/**
 * Settings for handling consent for Additional GAP partners.
 * GAP - a list of vendors specifically approved outside the IAB framework.
 */
internal interface AgapConsentSettings : BaseConsentSettings<AgapConsentState>, AgapListSettings {

    /**
     * Agap version
     */
    val version: EasyRxPreference<Int>

    /**
     * Agap consent string
     */
    val agapConsentString: EasyRxPreference<String>

    /**
     * Agap consent string specification
     */
    val agapConsentStringSpecification: EasyRxPreference<Int>

    /**
     * Consent state for each Agap vendor
     */
    val agapPartnerConsent: EasyRxPreference<Map<Int, Boolean>>

    /**
     * If Agap migration is done
     */
    val agapMigrationDone: EasyRxPreference<Boolean>
}
