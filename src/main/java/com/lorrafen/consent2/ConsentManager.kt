/*
 * Internal contract that gathers the per-regulation managers (easy, GDPR, CCPA, AGAP, ePrivacy)
 * behind one object. It exposes their combined state as RxJava streams for ads, analytics and
 * request state, along with synchronous checks and actions that accept consent.
 */
package com.lorrafen.consent2

import com.lorrafen.consent2.agreement.agap.AgapConsentManager
import com.lorrafen.consent2.agreement.ccpa.CcpaConsentManager
import com.lorrafen.consent2.agreement.easy.EasyConsentManager
import com.lorrafen.consent2.agreement.gdpr.GdprConsentManager
import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentManager
import com.lorrafen.consent2.ui.privacysettings.deleteuserdata.DeleteUserDataHandler
import io.reactivex.Completable
import io.reactivex.Observable

internal interface ConsentManager {
    val easyManager: EasyConsentManager
    val gdprManager: GdprConsentManager
    val ccpaManager: CcpaConsentManager
    val agapManager: AgapConsentManager
    val privacyManager: EPrivacyConsentManager
    fun isInitialCheckPassed(): Boolean
    fun isTermsAccepted(): Boolean
    val consentFlowObservable: Observable<Boolean>
    val consentFlowCompletable: Completable
    val privacyFlowCompletable: Completable
    val easyPrivacyAppliesObservable: Observable<Boolean>
    /**
     * Emits ConsentAds snapshots, while analyticsPrivacyObservable emits ConsentAnalytics. Ads and
     * analytics get separate types with separate rules.
     */
    val adsConsentObservable: Observable<ConsentAds>

    /**
     * Use only for analytics networks.
     */
    val analyticsPrivacyObservable: Observable<ConsentAnalytics>

    val consentRequestState: Observable<ConsentRequestState>

    /**
     * Both handler properties are nullable and their setters take null. Callers must handle the
     * absence of a handler.
     */
    var deleteUserDataHandler: DeleteUserDataHandler?

    var deleteAnalyticsDataHandler: DeleteUserDataHandler?

    /**
     * The only member returning a Completable that is a function rather than a property.
     */
    fun start(): Completable

    fun acceptEasyConsent()
    fun acceptAllConsent()
    fun setAllConsentProvided()
}
