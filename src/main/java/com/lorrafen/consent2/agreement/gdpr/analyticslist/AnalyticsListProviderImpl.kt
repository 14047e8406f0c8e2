/*
 * Checks the stored list version against AnalyticsData.VERSION once, at construction, and settles
 * a MaybeSubject with the result. The subject succeeds when the stored value was lower, after the
 * new one is stored, and completes empty otherwise. Subscribers that arrive later still receive
 * that terminal result.
 */
package com.lorrafen.consent2.agreement.gdpr.analyticslist

import com.lorrafen.consent2.log.ConsentLog
import io.reactivex.Maybe
import io.reactivex.subjects.MaybeSubject
import java.util.logging.Level

internal class AnalyticsListProviderImpl(
    private val settings: AnalyticsListSettings,
) : AnalyticsListProvider {

    private val analyticsListChangedSubject = MaybeSubject.create<Unit>()

    /**
     * Kept in declaration order, not sorted by order as AnalyticsData.analyticsList is.
     */
    private val analyticsList = AnalyticsData.values().toList()

    /**
     * If reading or writing the preference throws, the failure is logged and the subject completes.
     */
    init {
        kotlin.runCatching {
            if (settings.analyticsListVersion.get() < AnalyticsData.VERSION) {
                // The new version is stored before signalling, so a later instance reads an equal
                // value and completes instead.
                settings.analyticsListVersion.set(AnalyticsData.VERSION)
                analyticsListChangedSubject.onSuccess(Unit)
            } else {
                analyticsListChangedSubject.onComplete()
            }

            if (ConsentLog.isEnabled) {
                ConsentLog.logger.log(
                    Level.CONFIG,
                    "Ads analytics list info extracted, version=${AnalyticsData.VERSION}, " +
                            "bool analytics count=${getAnalyticsList().size}, "
                )
            }
        }.onFailure { error ->
            if (ConsentLog.isEnabled) {
                ConsentLog.logger.log(Level.SEVERE, "Can't extract ads analytics list info: ${error.message}")
            }
            analyticsListChangedSubject.onComplete()
        }
    }

    override fun getAnalyticsListChangedMaybe(): Maybe<Unit> = analyticsListChangedSubject

    override fun getAnalyticsList(): List<AnalyticsData> = analyticsList
}
