/*
 * Entry point of the consent module and the one instance behind ConsentApi/ConsentModulesApi.
 * Consent.init(context) builds the consent object graph (ConsentComponent) from the other
 * modules: the shared connection manager, identification, the lifecycle trackers and analytics.
 * getInstance() throws IllegalArgumentException until init has run. The API reads through the
 * consent manager; the consent screens are opened through ConsentActivity and navigate through
 * the navigator holder, to which the activity attaches its navigator while it is resumed.
 */
package com.lorrafen.consent2

import android.content.Context
import com.lorrafen.PublicApi
import com.lorrafen.analytics.Analytics
import com.lorrafen.consent2.analytics.provider.ConsentInfoProvider
import com.lorrafen.consent2.applies.AppliesProvider
import com.lorrafen.consent2.di.AnalyticsComponent
import com.lorrafen.consent2.di.ConsentComponent
import com.lorrafen.consent2.lat.LatProvider
import com.lorrafen.consent2.ui.base.navigation.ProxyBufferedNavigatorImpl
import com.lorrafen.consent2.ui.consent.ConsentActivity
import com.lorrafen.consent2.ui.consent.navigation.ConsentNavigationLoggerImpl
import com.lorrafen.consent2.ui.consent.navigation.ConsentNavigator
import com.lorrafen.consent2.ui.consent.navigation.ConsentNavigatorExt
import com.lorrafen.consent2.ui.consent.navigation.ConsentNavigatorImpl
import com.lorrafen.consent2.ui.privacysettings.deleteuserdata.DeleteUserDataHandler
import com.lorrafen.consent2.ui.utils.resources.ResourceProvider
import com.lorrafen.consent2.utils.toTcfString
import com.lorrafen.identification.Identification
import com.lorrafen.lifecycle.Lifecycle
import com.lorrafen.utils.ModuleHolder
import com.lorrafen.web.ConnectionManager
import com.lorrafen.web.utils.DeviceInfo
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

@PublicApi
class Consent private constructor(context: Context) : ConsentModulesApi {

    private val context: Context = context.applicationContext

    private val component: ConsentComponent = ConsentComponent(
        context = this.context,
        consent = this,
        connectionManager = ConnectionManager.getInstance(this.context),
        identification = Identification.getInstance(),
        applicationTracker = Lifecycle.getInstance().asApplicationTracker(),
        activityTracker = Lifecycle.getInstance().asActivityTracker(),
        sessionTracker = Lifecycle.getInstance().asSessionTracker(),
        analytics = Analytics.getInstance(),
        deviceInfo = DeviceInfo(this.context)
    )

    internal val consentManager: ConsentManager = component.consentManager
    internal val appliesProvider: AppliesProvider = component.appliesProvider
    internal val analyticsComponent: AnalyticsComponent = component.analyticsComponent
    internal val resourceProvider: ResourceProvider = component.resourceProvider

    override val latProvider: LatProvider = component.latProvider
    override val consentInfoProvider: ConsentInfoProvider = analyticsComponent.consentInfoProvider

    /**
     * Emits when a consent screen asks to open the game's support.
     */
    internal val openSupportSubject: Subject<Unit> = PublishSubject.create()

    /**
     * Buffers navigation commands until ConsentActivity attaches its navigator.
     */
    val navigatorHolder = ProxyBufferedNavigatorImpl()

    internal val consentNavigatorExt: ConsentNavigatorExt = ConsentNavigatorImpl(
        navigatorHolder,
        ConsentNavigationLoggerImpl(consentInfoProvider, Analytics.getInstance())
    )

    internal val consentNavigator: ConsentNavigator = consentNavigatorExt

    /**
     * Region value of the user, see [com.lorrafen.consent2.applies.Region].
     */
    override val applies: Int
        get() = appliesProvider.region.value

    override val consentFlowObservable: Observable<Boolean>
        get() = consentManager.consentFlowObservable

    override val consentFlowCompletable: Completable
        get() = consentManager.consentFlowCompletable

    override val privacyFlowCompletable: Completable
        get() = consentManager.privacyFlowCompletable

    override val adsConsentObservable: Observable<ConsentAds>
        get() = consentManager.adsConsentObservable

    override val analyticsPrivacyObservable: Observable<ConsentAnalytics>
        get() = consentManager.analyticsPrivacyObservable

    override val easyPrivacyApplies: Boolean
        get() = consentManager.privacyManager.applies

    override val easyPrivacyAppliesObservable: Observable<Boolean>
        get() = consentManager.easyPrivacyAppliesObservable

    override val isTermsAccepted: Boolean
        get() = consentManager.isTermsAccepted()

    /**
     * One 0/1 digit per TCF purpose id of the stored GDPR selection, empty without one.
     */
    override val TCFPurposes: String
        get() = consentManager.gdprManager.vendorListStateInfo?.purposes?.toTcfString().orEmpty()

    override val isGoogleVendorEnabled: Boolean
        get() = consentManager.gdprManager.vendorListStateInfo?.vendors?.get(GOOGLE_VENDOR_ID) ?: false

    /**
     * Each TCF purpose id of the stored GDPR selection mapped to 1 if accepted, else 0.
     */
    override val purposes: Map<String, Int>
        get() {
            val purposes = consentManager.gdprManager.vendorListStateInfo?.purposes ?: return emptyMap()
            return (1..purposes.length).associate { id -> id.toString() to if (purposes.get(id)) 1 else 0 }
        }

    override val openSupportObservable: Observable<Unit>
        get() = openSupportSubject

    override val consentNavigatorClosedObservable: Observable<Unit>
        get() = consentNavigatorExt.isReadyToFinish()

    override var deleteUserDataHandler: DeleteUserDataHandler
        get() = requireNotNull(consentManager.deleteUserDataHandler)
        set(value) {
            consentManager.deleteUserDataHandler = value
        }

    override var deleteAnalyticsDataHandler: DeleteUserDataHandler
        get() = requireNotNull(consentManager.deleteAnalyticsDataHandler)
        set(value) {
            consentManager.deleteAnalyticsDataHandler = value
        }

    override fun showPrivacyPreferences() {
        ConsentActivity.showAdPrefs(screenContext)
    }

    override fun showPrivacySettings() {
        ConsentActivity.showPrivacySettings(screenContext)
    }

    override fun showPrivacyPolicy() {
        ConsentActivity.showPrivacyPolicy(screenContext)
    }

    override fun showTerms() {
        ConsentActivity.showTerms(screenContext)
    }

    /**
     * Opens the consent screens for a consent that is still missing after a new session.
     */
    internal fun showUpdate() {
        ConsentActivity.showUpdate(screenContext)
    }

    /**
     * The activity in the foreground if there is one, so the screens open in the game's task.
     */
    private val screenContext: Context
        get() = Lifecycle.getInstance().asActivityTracker().foregroundActivity ?: context

    companion object : ModuleHolder<Consent, Context>(::Consent) {

        @JvmStatic
        override fun init(arg: Context): Consent = super.init(arg)

        @JvmStatic
        override fun getInstance(): Consent = super.getInstance()
    }
}
