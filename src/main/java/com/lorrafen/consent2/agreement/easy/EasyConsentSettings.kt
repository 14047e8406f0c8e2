/*
 * Persisted fields of the Easy (terms) consent.
 */
package com.lorrafen.consent2.agreement.easy

import com.lorrafen.consent2.agreement.BaseConsentSettings

/**
 * Interface for Easy (terms) consent settings.
 */
interface EasyConsentSettings : BaseConsentSettings<EasyConsentState>
