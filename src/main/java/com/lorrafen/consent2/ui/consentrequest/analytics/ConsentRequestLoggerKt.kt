/*
 * Event names and parameter keys used by ConsentRequestLoggerImpl; JvmName fixes the Java class
 * name for these constants.
 */
@file:JvmName("ConsentRequestLoggerKt")

package com.lorrafen.consent2.ui.consentrequest.analytics

internal const val EVENT_NAME_EASY_CONSENT_ACCEPT_CLICKED = "gdpr_terms_accepted"

internal const val EVENT_NAME_ADS_CONSENT_ACCEPT_CLICKED = "gdpr_ads_action"

internal const val ACTION = "action"

internal const val ACTION_ACCEPT = "accept"
