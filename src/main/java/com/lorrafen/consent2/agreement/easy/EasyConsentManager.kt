/*
 * Contract of the Easy (terms) consent manager.
 */
package com.lorrafen.consent2.agreement.easy

import com.lorrafen.consent2.agreement.BaseConsentManager

/**
 * Interface for Easy consent management: acceptance of the terms and the privacy policy.
 */
interface EasyConsentManager : BaseConsentManager<EasyConsentState>
