/*
 * Holds private constants with the same event names that ConsentNavigationLoggerImpl passes as
 * string literals, and the JvmName annotation fixes the generated class name that Java callers
 * see.
 */
@file:JvmName("ConsentNavigationLoggerKt")

package com.lorrafen.consent2.ui.consent.navigation

private const val EVENT_NAME_EASY_PAGE_IMPRESSION = "gdpr_terms_impression"
private const val EVENT_NAME_EASY_OPTIONS_PAGE_IMPRESSION = "gdpr_terms_options_impression"
private const val EVENT_NAME_ADS_PAGE_IMPRESSION = "gdpr_ads_impression"
private const val EVENT_NAME_ADS_PREFS_IMPRESSION = "gdpr_ads_preferences_impression"
private const val EVENT_NAME_ADS_PARTNERS_IMPRESSION = "gdpr_ads_partners_impression"
private const val EVENT_NAME_PURPOSE_LEARN_MORE_IMPRESSION = "gdpr_ads_learnmore_impression"
