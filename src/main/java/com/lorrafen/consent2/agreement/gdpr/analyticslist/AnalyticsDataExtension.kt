/*
 * Turns one entry's consent flags from an AnalyticsListStateInfo into a single integer code. Only
 * ETS combines both maps; every other entry is judged by purposesConsent alone.
 */
package com.lorrafen.consent2.agreement.gdpr.analyticslist

/**
 * Codes are 0 for none, 1 for purposes only, 2 for legInt only, 3 for both, and 9 when a needed
 * map lacks the entry. For example, ETS with purposes true and legInt false gives 1, and a non-ETS
 * entry with purposes false gives 0 whatever its legInt flag.
 */
fun AnalyticsData.toIntConsent(analyticsListStateInfo: AnalyticsListStateInfo): Int {
  val purposesConsent = analyticsListStateInfo.purposesConsent[this]
  val legIntConsent = analyticsListStateInfo.legIntConsent[this]

  return if (this == AnalyticsData.ETS) {
    when (purposesConsent) {
      true -> {
        when (legIntConsent) {
          true -> ANALYTICS_CONSENT_FULL
          false -> ANALYTICS_CONSENT_MAIN
          null -> ANALYTICS_CONSENT_UNKNOWN
        }
      }
      false -> {
        when (legIntConsent) {
          true -> ANALYTICS_CONSENT_LEG_INT
          false -> ANALYTICS_CONSENT_NONE
          null -> ANALYTICS_CONSENT_UNKNOWN
        }
      }
      null -> ANALYTICS_CONSENT_UNKNOWN
    }
  } else {
    when (purposesConsent) {
      true -> ANALYTICS_CONSENT_MAIN
      false -> ANALYTICS_CONSENT_NONE
      null -> ANALYTICS_CONSENT_UNKNOWN
    }
  }
}

private const val ANALYTICS_CONSENT_NONE = 0
private const val ANALYTICS_CONSENT_MAIN = 1
private const val ANALYTICS_CONSENT_LEG_INT = 2
private const val ANALYTICS_CONSENT_FULL = 3
private const val ANALYTICS_CONSENT_UNKNOWN = 9
