package com.lorrafen.consent2.agreement.ccpa

import com.lorrafen.consent2.agreement.BaseConsentSettings
import com.lorrafen.rx.EasyRxPreference

/**
 * Interface for CCPA consent settings.
 */
interface CcpaConsentSettings : BaseConsentSettings<CcpaConsentState> {

    /**
     * Whether CCPA applies to the user.
     */
    val applies: EasyRxPreference<Boolean>

    /**
     * IAB CCPA string preference.
     */
    val iabCcpaString: EasyRxPreference<String>


    /**
     * Preference to storage app's CCPA version identifier.
     * Used to run settings migrations.
     */
    val ccpaVersion: EasyRxPreference<Int>
}
