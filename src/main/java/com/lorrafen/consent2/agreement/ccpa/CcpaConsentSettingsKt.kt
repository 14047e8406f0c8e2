/*
 * Preference keys for the CCPA settings and the version number that marks their migration.
 */
@file:JvmName("CcpaConsentSettingsKt")

package com.lorrafen.consent2.agreement.ccpa

internal const val KEY_CCPA_VERSION = "CCPA_VERSION"

internal const val KEY_CCPA_APPLIES = "applies"
internal const val KEY_CCPA_STRING = "IABUSPrivacy_String"
const val CCPA_VERSION_CONSENT_3_5 = 1
