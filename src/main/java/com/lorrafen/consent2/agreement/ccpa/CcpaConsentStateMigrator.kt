/*
 * Runs a one-time step in its constructor when the stored CCPA version is below
 * CCPA_VERSION_CONSENT_3_5. If the state is ACCEPTED and LAT is enabled, it forces a consent
 * string update, then it stores the new version.
 */
package com.lorrafen.consent2.agreement.ccpa

import com.lorrafen.consent2.lat.LatProvider
import com.lorrafen.consent2.log.ConsentLog
import java.util.logging.Level

internal class CcpaConsentStateMigrator(
    ccpaManager: CcpaConsentManager,
    ccpaSettings: CcpaConsentSettings,
    latProvider: LatProvider
) {
    init {
        if (ccpaSettings.ccpaVersion.get() < CCPA_VERSION_CONSENT_3_5) {
            if (ConsentLog.isEnabled) {
                val message = "CCPA version updated to 3.5. Need to post applies: " +
                    "${ccpaManager.state == CcpaConsentState.ACCEPTED} && " +
                    "${latProvider.isLatEnabled()}"
                ConsentLog.logger.log(Level.FINE, message)
            }
            if (ccpaManager.state == CcpaConsentState.ACCEPTED && latProvider.isLatEnabled()) {
                ccpaManager.forceUpdateConsentString()
            }
            // Storing the version also stops the applies-flag move in CcpaConsentSettingsImpl from
            // running on later starts.
            ccpaSettings.ccpaVersion.set(CCPA_VERSION_CONSENT_3_5)
        }
    }
}
