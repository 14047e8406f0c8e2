/*
 * Upgrades stored AGAP partner consent and folds consent from other sources into it, running in a
 * coroutine on ConsentScope.default rather than on the caller's thread. migrate() first rewrites a
 * version-1 consent string into the version-2 format, then, unless the done flag is set, merges
 * AC-string, IAB, boolean-partner and ePrivacy analytics choices into one map. Both steps read and
 * write the same AgapConsentSettings, so the merge sees the v2 string the upgrade has just
 * written.
 */
package com.lorrafen.consent2.agreement.agap.migration

import com.lorrafen.consent2.agreement.agap.AgapConsentSettings
import com.lorrafen.consent2.agreement.agap.list.AgapListProvider
import com.lorrafen.consent2.agreement.agap.string.AgapConsentStringGeneratorV1
import com.lorrafen.consent2.agreement.agap.string.AgapConsentStringGeneratorV2
import com.lorrafen.consent2.agreement.gdpr.GdprConsentSettings
import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsPartnerListProvider
import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentManager
import com.lorrafen.consent2.coroutines.ConsentScope
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.log.BaseLog
import kotlinx.coroutines.launch
import java.util.logging.Level

private const val TAG = "[AgapStringMigrator]"

internal class AgapStringMigrator(
    private val settings: AgapConsentSettings,
    private val gdprConsentSettings: GdprConsentSettings,
    private val agapListProvider: AgapListProvider,
    private val adsPartnerListProvider: AdsPartnerListProvider,
    private val ePrivacyConsentManager: EPrivacyConsentManager,
) {

    fun migrate() {
        ConsentScope.default.launch {
            // Only a stored spec of exactly 1 triggers the upgrade; it then writes 2, so later
            // calls skip this step.
            if (settings.agapConsentStringSpecification.get() == 1) {
                logFine("AC String v1 found in prefs, starting the migration")
                migrateV1toV2()
            }

            // The done flag is set only at the end of a full merge, so an early return for a
            // missing string leaves it false and the merge is tried again on the next call.
            if (!settings.agapMigrationDone.get()) {
                mergeAGAPConsent()
            }
        }
    }

    private suspend fun migrateV1toV2() {
        val agapList = agapListProvider.getAgapList()
        val v1Consent =
            AgapConsentStringGeneratorV1().stringToConsentMap(settings.agapConsentString.get())

        // Every partner in the current AGAP list gets an entry: ids missing from v1 default to
        // false, and v1 ids no longer listed are dropped. With list [a, b] and v1 {a=true,
        // c=true}, the result is {a=true, b=false}.
        val newConsent = agapList.associate {
            it.id to (v1Consent[it.id] ?: false)
        }

        val newConsentStr = AgapConsentStringGeneratorV2().generateAgapConsentString(newConsent)

        settings.agapPartnerConsent.set(newConsent)
        settings.agapConsentStringSpecification.set(2)
        settings.agapConsentString.set(newConsentStr)
        logFine("V1->V2 migration complete")
    }

    private fun mergeAGAPConsent() {
        if (!settings.agapConsentString.isSet()) {
            logFine("Skip merge consent (no agap consent)")
            return
        }

        val consent = settings.agapPartnerConsent.get().toMutableMap()
        val ePrivacyAnalyticsEnabled = ePrivacyConsentManager.analyticsListStateInfo
        val acStringAnalytics =
            AgapConsentStringGeneratorV2().stringToConsentMap(settings.agapConsentString.get())
        // Values decoded from the string overwrite stored map entries that share the same id.
        acStringAnalytics.forEach {
            consent[it.key] = it.value
        }

        val iabConsent = gdprConsentSettings.iabPartnerConsent.get()
        // Sources are applied in order (IAB, then boolean partners, then ePrivacy analytics), so a
        // later source wins for the same AGAP id. Partners without an agapId, or without a stored
        // choice, leave the map unchanged. Two partners with the same name keep only the last
        // agapId.
        adsPartnerListProvider.getIabPartnerList().filter { it.agapId != null }
            .associate { it.name to it.agapId!! }.forEach {
                iabConsent[it.key]?.let { isEnabled -> consent[it.value] = isEnabled }
            }

        val boolConsent = gdprConsentSettings.boolPartnerConsent.get()
        adsPartnerListProvider.getBoolPartnerList().filter { it.agapId != null }
            .associate { it.name to it.agapId!! }.forEach {
                boolConsent[it.key]?.let { isEnabled -> consent[it.value] = isEnabled }
            }

        ePrivacyAnalyticsEnabled.analyticsConsent.filter { it.key.agapId != null }
            .forEach {
                consent[it.key.agapId!!] = it.value
            }

        val newConsentString = AgapConsentStringGeneratorV2().generateAgapConsentString(consent)
        settings.agapPartnerConsent.set(consent)
        settings.agapConsentString.set(newConsentString)
        // The flag is written after the map and string, so the merge completes before it is marked
        // done.
        settings.agapMigrationDone.set(true)
        logFine("Merge consent complete")
    }

    // Writes a tagged FINE message to the consent log when logging is enabled
    private fun logFine(message: String) {
        val log: BaseLog = ConsentLog
        val level = Level.FINE
        if (log.isEnabled) {
            log.logger.log(level, "$TAG $message")
        }
    }
}
