/*
 * Event and parameter names used by the sync analytics logger.
 */
package com.lorrafen.consent2.sync.analytics

internal const val EVENT_NAME_SYNC_REQUEST_SENT = "gdpr_consent_sent"

internal const val CONSENT_ANALYTICS_STATE = "consent_analytics_state"

internal const val GDPR_GPP_ERROR = "gdpr_gpp_error"
internal const val GDPR_ISSUE = "issue"
