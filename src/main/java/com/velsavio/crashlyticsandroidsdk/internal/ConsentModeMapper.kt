package com.velsavio.crashlyticsandroidsdk.internal

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.velsavio.crashlyticsandroidsdk.model.ConsentType
import com.velsavio.crashlyticsandroidsdk.model.ConsentValue

/**
 * The supplier is injected so the per-flag consent source for OPT_IN_EEA can be swapped, for
 * example in tests.
 */
internal class ConsentModeMapper(
    val consentModeSupplier: (Context) -> ConsentMode,
) {

    /**
     * Convert the consent bool to a status of 'granted' or 'denied'
     */
    private fun Boolean.toConsentStatus(): FirebaseAnalytics.ConsentStatus {
        // Only true maps to GRANTED; every other value maps to DENIED.
        return when (this) {
            true -> FirebaseAnalytics.ConsentStatus.GRANTED
            else -> FirebaseAnalytics.ConsentStatus.DENIED
        }
    }

    private fun buildConsentMap(
        analyticsStorage: Boolean,
        adStorage: Boolean,
        adUserData: Boolean,
        adPersonalization: Boolean
    ): Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> {
        // All four Firebase consent types are always present in the result, so no flag is left at
        // its previous setting.
        return mapOf(
            FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE to analyticsStorage.toConsentStatus(),
            FirebaseAnalytics.ConsentType.AD_STORAGE to adStorage.toConsentStatus(),
            FirebaseAnalytics.ConsentType.AD_USER_DATA to adUserData.toConsentStatus(),
            FirebaseAnalytics.ConsentType.AD_PERSONALIZATION to adPersonalization.toConsentStatus(),
        )
    }

    /**
     * Map our consent type to Google's for analytics.
     */
    private fun ConsentMode.toConsentMap(): Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> {
        return buildConsentMap(
            analyticsStorage,
            adStorage,
            adUserData,
            adPersonalization
        )
    }

    private fun Boolean.mapUserConsent(): Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> {
        // Applies one user decision to all four flags; for example, false gives DENIED for every
        // type.
        return buildConsentMap(
            this,
            this,
            this,
            this
        )
    }

    /**
     * Determine consent flags depending on whether to respect privacy regulations.
     *
     * @param context The Android context.
     * @param consentType The type of consent upon which to apply the policy.
     * @param consentValue The consent value given by the user.
     *
     * @return The [FirebaseAnalytics.ConsentType] mapped to a [FirebaseAnalytics.ConsentStatus] for analytics.
     */
    internal fun resolveConsent(
        context: Context,
        consentType: ConsentType,
        consentValue: ConsentValue
    ): Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> {
        return when (consentType) {
            // Without a consent regime everything is granted, whatever consentValue holds.
            ConsentType.NO_CONSENT_REGIME -> true.mapUserConsent()
            // The EEA opt-in path ignores consentValue and reads the separate flags from the
            // supplier.
            ConsentType.OPT_IN_EEA -> consentModeSupplier(context).toConsentMap()
            ConsentType.OPT_IN, ConsentType.OPT_OUT -> {
                val value = when (consentValue) {
                    // A missing value grants under OPT_OUT and denies under OPT_IN, because the
                    // default follows the regime.
                    ConsentValue.MISSING -> consentType != ConsentType.OPT_IN
                    ConsentValue.GIVEN -> true
                    ConsentValue.DENIED -> false
                }
                value.mapUserConsent()
            }
        }
    }
}
