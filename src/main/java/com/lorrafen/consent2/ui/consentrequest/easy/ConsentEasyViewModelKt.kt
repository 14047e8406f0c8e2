/*
 * SavedStateHandle key recording that the ads consent page was opened.
 */
@file:JvmName("ConsentEasyViewModelKt")

package com.lorrafen.consent2.ui.consentrequest.easy

internal const val KEY_ADS_CONSENT_SHOWN = "ads_consent_shown"
