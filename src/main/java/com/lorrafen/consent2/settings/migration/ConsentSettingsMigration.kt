/*
 * Moves the consent settings of the first settings file (untagged keys) into the tagged settings
 * of the router: the initial-check flag, the region and the Easy, GDPR and CCPA states. Keys
 * missing from the old file are left alone; the old file is deleted afterwards.
 */
package com.lorrafen.consent2.settings.migration

import android.content.Context
import android.content.SharedPreferences
import com.lorrafen.consent2.agreement.ccpa.CcpaConsentState
import com.lorrafen.consent2.agreement.easy.EasyConsentState
import com.lorrafen.consent2.agreement.gdpr.GdprConsentState
import com.lorrafen.consent2.applies.Region
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.consent2.settings.ConsentSettingsRouter
import com.lorrafen.settings.PrefsMigration

private const val OLD_SETTINGS_NAME = "com.lorrafen.consent.CONSENT_SETTINGS"
private const val KEY_IS_INITIAL_CHECK_PASSED = "isInitialCheckPassed"
private const val KEY_REGION = "region"
private const val KEY_EASY_CONSENT_STATE = "easyConsentState"
private const val KEY_GDPR_CONSENT_STATE = "gdprConsentState"
private const val KEY_CCPA_CONSENT_STATE = "ccpaConsentState"

internal class ConsentSettingsMigration(
    context: Context,
    private val settingsRouter: ConsentSettingsRouter
) : PrefsMigration(context, ConsentLog, "[ConsentSettingsMigration]") {

    override val prefsName: String = OLD_SETTINGS_NAME

    override fun migrateInternal(oldPrefs: SharedPreferences) {
        if (oldPrefs.contains(KEY_IS_INITIAL_CHECK_PASSED)) {
            settingsRouter.consentSettings.isInitialCheckPassed().set(oldPrefs.getBoolean(KEY_IS_INITIAL_CHECK_PASSED, false))
        }
        if (oldPrefs.contains(KEY_REGION)) {
            settingsRouter.appliesSettings.region.set(Region.fromInt(oldPrefs.getInt(KEY_REGION, Region.UNKNOWN.value)))
        }
        if (oldPrefs.contains(KEY_EASY_CONSENT_STATE)) {
            settingsRouter.easyConsentSettings.state.set(EasyConsentState.fromInt(oldPrefs.getInt(KEY_EASY_CONSENT_STATE, -1)))
        }
        if (oldPrefs.contains(KEY_GDPR_CONSENT_STATE)) {
            settingsRouter.gdprConsentSettings.state.set(GdprConsentState.fromInt(oldPrefs.getInt(KEY_GDPR_CONSENT_STATE, -1)))
        }
        if (oldPrefs.contains(KEY_CCPA_CONSENT_STATE)) {
            settingsRouter.ccpaConsentSettings.state.set(CcpaConsentState.fromInt(oldPrefs.getInt(KEY_CCPA_CONSENT_STATE, -1)))
        }
    }
}
