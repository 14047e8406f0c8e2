/*
 * Declares the module-facing consent interface. It extends ConsentApi with read-only views of TCF
 * purposes, Google vendor status, terms acceptance and a per-purpose map. Rx streams push changes
 * to Easy Privacy applicability and analytics privacy. Callers can also register a handler used
 * for deleting analytics data.
 */
package com.lorrafen.consent2

import com.lorrafen.ModulesApi
import com.lorrafen.consent2.ui.privacysettings.deleteuserdata.DeleteUserDataHandler
import io.reactivex.Observable

@ModulesApi
interface ConsentModulesApi : ConsentApi {

    /**
     * TCF purposes consent string
     */
    val TCFPurposes: String

    /**
     * True if Google vendor is enabled
     */
    val isGoogleVendorEnabled: Boolean

    /**
     * Accepted purpose mapped to its enabled status.
     */
    val purposes: Map<String, Int>

    /**
     * True if terms are accepted.
     */
    val isTermsAccepted: Boolean

    var deleteAnalyticsDataHandler: DeleteUserDataHandler

    /**
     * True, if consent agreement applies to users country.
     */
    val easyPrivacyApplies: Boolean

    /**
     * Notifies when [easyPrivacyApplies] changes.
     */
    val easyPrivacyAppliesObservable: Observable<Boolean>

    /**
     * Notifies on Easy Privacy status changes
     */
    val analyticsPrivacyObservable: Observable<ConsentAnalytics>
}
