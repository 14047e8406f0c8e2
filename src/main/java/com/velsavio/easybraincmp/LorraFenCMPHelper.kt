/*
 * Bridges the consent SDK to LorraFenCMP callbacks. Each show method subscribes to the SDK's
 * completion or close signal and then opens a screen. On that signal it subscribes to the ads
 * consent stream, refreshes the cached policy, reports the acceptance and disposes both
 * subscriptions. A subscription made at construction also keeps the cached PolicyState current,
 * and the query methods read either that cache or the SDK directly. Until the first ads consent
 * emission the cache is null, so policy-based queries report consent as not given and the name
 * "null".
 */
package com.velsavio.easybraincmp

import android.app.Activity
import android.content.Intent
import com.lorrafen.consent2.Consent
import com.lorrafen.consent2.ConsentAds
import com.lorrafen.consent2.applies.Region
import io.reactivex.disposables.Disposable

class LorraFenCMPHelper(private val _activity: Activity) {
    private val consentApi by lazy { Consent.getInstance() }
    private var _adsConsentDisposable: Disposable? = null
    private var _consentFlowDisposable: Disposable? = null
    private var _privacySettingsDisposable: Disposable? = null
    private var _privacyRightsDisposable: Disposable? = null
    /**
     * Holds the subscriptions made in init, which are not tied to any single screen.
     */
    private var _genericDisposables: MutableList<Disposable> = mutableListOf()
    /**
     * This stays null until the first ads consent emission and is written only by updatePolicy.
     */
    private var _policy: PolicyState? = null

    //region Public methods
    init {
        _genericDisposables.add(consentApi.adsConsentObservable.subscribe { updatePolicy(it) })

        _genericDisposables.add(consentApi.openSupportObservable.subscribe {
            LorraFenCMP.onSupportButtonPressed()
        })
    }

    fun showConsentsScreen() {
        // Subscribing before the screen starts keeps the listener in place for when the flow
        // completes.
        _consentFlowDisposable = consentApi.consentFlowCompletable.subscribe {
            _adsConsentDisposable =
                consentApi.adsConsentObservable.subscribe { config ->
                    updatePolicy(config)

                    // Sends the enum name, for example "ACCEPTED", or "null" when no policy is
                    // cached.
                    LorraFenCMP.onConsentFlowFinished(_policy?.acceptance.toString())

                    _adsConsentDisposable?.dispose()
                    _adsConsentDisposable = null
                }

            _consentFlowDisposable?.dispose()
            _consentFlowDisposable = null
        }

        _activity.startActivity(Intent(_activity, LorraFenConsentActivity::class.java))
    }

    fun showPrivacySettingsScreen() {
        _privacySettingsDisposable =
            consentApi.consentNavigatorClosedObservable.subscribe {
                _adsConsentDisposable = consentApi.adsConsentObservable.subscribe { config ->
                    updatePolicy(config)

                    LorraFenCMP.onPrivacySettingsScreenClosed(_policy?.acceptance.toString())

                    _adsConsentDisposable?.dispose()
                    _adsConsentDisposable = null
                }

                _privacySettingsDisposable?.dispose()
                _privacySettingsDisposable = null
            }

        consentApi.showPrivacyPreferences()
    }

    fun showPrivacyRightsScreen() {
        _privacyRightsDisposable =
            consentApi.consentNavigatorClosedObservable.subscribe {
                _adsConsentDisposable = consentApi.adsConsentObservable.subscribe { config ->
                    updatePolicy(config)

                    LorraFenCMP.onPrivacyRightsScreenClosed(_policy?.acceptance.toString())

                    _adsConsentDisposable?.dispose()
                    _adsConsentDisposable = null
                }

                _privacyRightsDisposable?.dispose()
                _privacyRightsDisposable = null
            }

        consentApi.showPrivacySettings()
    }

    /**
     * Disposes the subscriptions made in init, when a new helper replaces this one.
     */
    fun dispose() {
        _genericDisposables.forEach { it.dispose() }
        _genericDisposables.clear()
    }

    fun isConsentRequired(): Boolean {
        // Only the EU and California regions require consent; any other region returns false.
        val region = Region.fromInt(consentApi.applies);
        return when(region) {
            Region.EU, Region.US_CA -> true
            else -> false
        }
    }

    fun isConsentAnswered(): Boolean {
        return consentApi.isTermsAccepted;
    }

    fun isConsentGiven(): Boolean {
        // Only ACCEPTED counts, so PARTIAL, REJECTED, UNKNOWN and a null cache all give false.
        return when (_policy?.acceptance) {
            ConsentAcceptance.ACCEPTED  -> true
            else                        -> false
        }
    }

    fun getPolicyName(): String {
        // Returns the lowercased enum name, such as "gdpr"; with no cached policy, toString on
        // null yields "null".
        return _policy?.name.toString().lowercase()
    }

    fun getTCFPurposes() : String? {
        return consentApi.TCFPurposes
    }

    fun getPurposes() : Map<String, Int> {
        return consentApi.purposes
    }

    fun isGoogleVendorEnabled() : Boolean {
        return consentApi.isGoogleVendorEnabled
    }
    //endregion

    //region Private methods
    private fun updatePolicy(consentAds: ConsentAds) {
        if(_policy == null) {
            _policy = PolicyState()
        }

        // The name must be set before the acceptance, because extractPolicyAcceptance picks the
        // consent state by the cached name.
        _policy?.name = extractPolicyName(consentAds);
        _policy?.acceptance = extractPolicyAcceptance(consentAds);
    }

    private fun extractPolicyName(consentAds: ConsentAds): ConsentPolicy =
        when {
            // GDPR is checked first, so it wins when CCPA also applies, and region OTHER maps to
            // NON_EU only when neither applies.
            consentAds.gdprApplies -> ConsentPolicy.GDPR
            consentAds.ccpaApplies -> ConsentPolicy.CCPA
            consentAds.region === Region.OTHER -> ConsentPolicy.NON_EU
            else -> ConsentPolicy.UNKNOWN
        }

    private fun extractPolicyAcceptance(consentAds: ConsentAds): ConsentAcceptance =
        when (_policy?.name) {
            // The SDK state's integer value goes through fromInt, so codes outside the enum become
            // UNKNOWN.
            ConsentPolicy.GDPR -> ConsentAcceptance.fromInt(consentAds.gdprConsentState.value)
            ConsentPolicy.CCPA -> ConsentAcceptance.fromInt(consentAds.ccpaConsentState.value)
            else -> ConsentAcceptance.UNKNOWN
        }
    //endregion
}
