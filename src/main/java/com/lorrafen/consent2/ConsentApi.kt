/*
 * Public consent surface combining state streams (flow completion, ads consent, events) with UI
 * entry points for privacy screens. Results arrive through RxJava Observables and Completables
 * rather than as return values.
 */
package com.lorrafen.consent2

import com.lorrafen.PublicApi
import com.lorrafen.consent2.analytics.provider.ConsentInfoProvider
import com.lorrafen.consent2.lat.LatProvider
import com.lorrafen.consent2.ui.privacysettings.deleteuserdata.DeleteUserDataHandler
import io.reactivex.Completable
import io.reactivex.Observable

@PublicApi
interface ConsentApi {

    /**
     * Global applies state.
     */
    val applies: Int

    /**
     * Stream emits true when gdpr or ccpa flow completes.
     */
    val consentFlowObservable: Observable<Boolean>

    /**
     * Completable sibling of consentFlowObservable, with no value, only completion or error.
     */
    val consentFlowCompletable: Completable

    /**
     * Provide access to lat adapter.
     */
    val latProvider: LatProvider

    /**
     * Provide access to consent ads that are applied to the current user.
     */
    val adsConsentObservable: Observable<ConsentAds>

    /**
     * Provides consent info.
     */
    val consentInfoProvider: ConsentInfoProvider

    /**
     * Requires a non-null handler, while the internal ConsentManager setter also accepts null.
     */
    var deleteUserDataHandler: DeleteUserDataHandler

    fun showPrivacyPreferences()

    /* Events */

    /**
     * Called when open supports should be on view.
     */
    val openSupportObservable: Observable<Unit>

    /**
     * Called when consent navigation is closed.
     */
    val consentNavigatorClosedObservable: Observable<Unit>

    /* Ui */

    /**
     * Show options for the GDPR.
     */
    fun showPrivacySettings()

    /**
     * Has no documentation, unlike showPrivacySettings.
     */
    fun showPrivacyPolicy()
    fun showTerms()

    /**
     * Separate from consentFlowCompletable, mirroring ConsentManager.privacyFlowCompletable.
     */
    val privacyFlowCompletable: Completable
}
