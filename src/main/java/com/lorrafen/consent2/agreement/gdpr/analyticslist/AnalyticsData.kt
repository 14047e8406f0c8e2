/*
 * A fixed catalogue of analytics services for the consent analytics list. Each entry carries a
 * title, a description with placeholders, the purpose ids it asks consent for, the purpose ids it
 * lists under legIntPurposes, an optional policy link and a display position. The companion
 * exposes the catalogue sorted by that position and a lookup from service to entry. Code elsewhere
 * in the package filters these entries and uses them as map keys for consent flags.
 */
package com.lorrafen.consent2.agreement.gdpr.analyticslist

import androidx.annotation.StringRes
import com.lorrafen.analytics.AnalyticsService
import com.lorrafen.consent2.R
import com.lorrafen.consent2.ui.base.navigation.LinkAction
import com.lorrafen.consent2.ui.utils.resources.Placeholder
import com.lorrafen.consent2.ui.utils.resources.PlaceholderString
import com.lorrafen.consent2.ui.utils.resources.PlaceholderStringImpl

/**
 * Every entry except ETS uses this set; ETS_PURPOSES is a subset of it.
 */
private val DEFAULT_PURPOSES = setOf(1, 2, 7, 8, 9, 10)

private val ETS_PURPOSES = setOf(7, 8, 9, 10)

enum class AnalyticsData(
    val analytics: AnalyticsService,
    @StringRes val titleResId: Int,
    val description: PlaceholderString,
    val purposes: Set<Int>,
    val legIntPurposes: Set<Int>,
    val privacyPolicyUrl: String?,
    private val order: Int,
    val agapId: Int? = null
) {
    // Only this entry sets agapId; the others keep the default null.
    ADJUST(
        AnalyticsService.ADJUST,
        R.string.eb_consent_analytics_privacy_adjust,
        PlaceholderStringImpl(R.string.eb_consent_analytics_privacy_adjust_dsc),
        purposes = DEFAULT_PURPOSES,
        legIntPurposes = emptySet(),
        privacyPolicyUrl = "https://www.adjust.com/terms/privacy-policy/",
        order = 0,
        agapId = 2822
    ),
    FIREBASE(
        AnalyticsService.FIREBASE,
        R.string.eb_consent_analytics_privacy_firebase,
        PlaceholderStringImpl(R.string.eb_consent_analytics_privacy_firebase_dsc),
        purposes = DEFAULT_PURPOSES,
        legIntPurposes = emptySet(),
        privacyPolicyUrl = "https://policies.google.com/privacy",
        order = 1
    ),
    FACEBOOK(
        AnalyticsService.FACEBOOK,
        R.string.eb_consent_analytics_privacy_facebook,
        PlaceholderStringImpl(R.string.eb_consent_analytics_privacy_facebook_dsc),
        purposes = DEFAULT_PURPOSES,
        legIntPurposes = emptySet(),
        privacyPolicyUrl = "https://www.facebook.com/privacy/policy/?entry_point=data_policy_redirect&entry=0",
        order = 2
    ),
    ETS(
        AnalyticsService.ETS,
        R.string.eb_consent_analytics_privacy_lorrafen,
        PlaceholderStringImpl(
            R.string.eb_consent_analytics_privacy_lorrafen_dsc,
            Placeholder.Link(
                R.string.eb_consent_analytics_privacy_view_privacy,
                LinkAction.UrlAction.open_privacy_url.action
            )
        ),
        purposes = ETS_PURPOSES,
        legIntPurposes = ETS_PURPOSES,
        privacyPolicyUrl = null,
        order = 3
    );

    companion object {
        /**
         * Compared with the stored analyticsListVersion when the provider is built. Raising it
         * above the stored value makes the provider store the new number and signal a change once.
         * At 0, any stored value of 0 or more gives no signal.
         */
        const val VERSION = 0
        /**
         * Sorted by order rather than by declaration order, so reordering the constants leaves
         * display positions unchanged; here the order values 0 to 3 match declaration order.
         */
        val analyticsList: List<AnalyticsData> = values().toList().sortedBy { it.order }

        /**
         * Scans all entries in turn and returns the first that wraps the given service, or null
         * when none does; this overloads the enum's own String-based valueOf.
         */
        fun valueOf(value: AnalyticsService): AnalyticsData? {
            return values().firstOrNull { analyticsData ->
                analyticsData.analytics == value
            }
        }
    }
}
