/*
 * Analytics hooks for the sync flow: one for a sent request, one for GPP errors.
 */
package com.lorrafen.consent2.sync.analytics

import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsListStateInfo

interface SyncManagerLogger {

    fun logSyncRequestSent(analyticsListStateInfo: AnalyticsListStateInfo)

    fun logGppError(message: String)

}
