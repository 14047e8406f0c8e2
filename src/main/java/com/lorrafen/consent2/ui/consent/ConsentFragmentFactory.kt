/*
 * Builds the consent-flow fragments with constructor arguments, so the fragment manager can create
 * and recreate them without a no-arg constructor. instantiate matches the requested class name
 * against seven known fragments and wires each with navigators, loggers and view-model factories
 * taken from the shared Consent object. Unknown names fall through to the default FragmentFactory
 * behaviour. Most fragments receive a lambda that builds their view-model factory from the
 * fragment itself, so values such as openMode or purposeData are read only when that lambda runs.
 */
package com.lorrafen.consent2.ui.consent

import android.app.ActivityManager
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import com.lorrafen.analytics.AnalyticsEventConsumer
import com.lorrafen.analytics.provider.CommonInfoProvider
import com.lorrafen.consent2.Consent
import com.lorrafen.consent2.ui.adpreferences.analytics.AdPrefsLogger
import com.lorrafen.consent2.ui.adpreferences.analytics.AdPrefsLoggerImpl
import com.lorrafen.consent2.ui.adpreferences.common.AdPrefsCache
import com.lorrafen.consent2.ui.adpreferences.navigation.AdPrefsNavigator
import com.lorrafen.consent2.ui.adpreferences.partners.PartnersFragment
import com.lorrafen.consent2.ui.adpreferences.partners.PartnersViewModelFactory
import com.lorrafen.consent2.ui.adpreferences.purposelearnmore.PurposeLearnMoreFragment
import com.lorrafen.consent2.ui.adpreferences.purposelearnmore.PurposeLearnMoreViewModelFactory
import com.lorrafen.consent2.ui.adpreferences.purposes.PurposesFragment
import com.lorrafen.consent2.ui.adpreferences.purposes.PurposesUiConfigImpl
import com.lorrafen.consent2.ui.adpreferences.purposes.PurposesViewModelFactory
import com.lorrafen.consent2.ui.browser.BrowserFragment
import com.lorrafen.consent2.ui.browser.navigation.BrowserNavigatorImpl
import com.lorrafen.consent2.ui.consentrequest.ads.ConsentAdsFragment
import com.lorrafen.consent2.ui.consentrequest.ads.ConsentAdsViewModelFactory
import com.lorrafen.consent2.ui.consentrequest.analytics.ConsentRequestLoggerImpl
import com.lorrafen.consent2.ui.consentrequest.easy.ConsentEasyFragment
import com.lorrafen.consent2.ui.consentrequest.easy.ConsentEasyViewModelFactory
import com.lorrafen.consent2.ui.consentrequest.navigation.ConsentRequestNavigatorImpl
import com.lorrafen.consent2.ui.consentrequest.options.ConsentEasyOptionsFragment
import com.lorrafen.consent2.ui.consentrequest.options.ConsentEasyOptionsViewModelFactory
import com.lorrafen.consent2.ui.privacysettings.PrivacySettingsFragment
import com.lorrafen.consent2.ui.privacysettings.PrivacySettingsViewModelFactory
import com.lorrafen.consent2.ui.privacysettings.analytics.PrivacySettingsLoggerImpl
import com.lorrafen.consent2.ui.privacysettings.deleteuserdata.ApplicationCleanupManagerImpl
import com.lorrafen.consent2.ui.privacysettings.navigation.PrivacySettingsNavigatorImpl
import com.lorrafen.consent2.ui.utils.animation.ConsentAnimationsHelper
import com.lorrafen.identification.IdentificationApi
import com.lorrafen.web.utils.DeviceInfo

/**
 * Every fragment and lambda built here captures these constructor arguments, so all fragments from
 * one factory share the same Consent, analytics, identification and cache instances.
 */
internal class ConsentFragmentFactory(
    private val context: Context,
    private val activityManager: ActivityManager,
    private val consent: Consent,
    private val analytics: AnalyticsEventConsumer,
    private val identification: IdentificationApi,
    private val adPrefsCache: AdPrefsCache,
) : FragmentFactory() {

    /**
     * Built once per factory and passed to both the Purposes and Partners view-model factories, so
     * both screens log through one instance, while request screens get a fresh
     * ConsentRequestLoggerImpl on each instantiation.
     */
    private val adPrefsLogger: AdPrefsLogger = AdPrefsLoggerImpl(
        consentInfoProvider = consent.consentInfoProvider,
        analytics = analytics
    )

    /**
     * The fragment manager calls this with a fully qualified class name, both on first add and
     * when restoring fragments after recreation, and expects a fresh instance each time.
     */
    override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
        // Matching is by exact class-name string, so a subclass or a renamed class will not match
        // and drops to the default path; for example, PartnersFragment's own name yields the wired
        // PartnersFragment.
        val fragment = when (className) {
            // The three request screens are wired identically apart from the view-model factory
            // type, and each call builds new navigator and logger objects instead of reusing them.
            ConsentAdsFragment::class.java.name -> {
                // The lambda is given the fragment, which becomes the factory's owner; no
                // view-model factory exists until the fragment invokes it.
                ConsentAdsFragment { fragment ->
                    ConsentAdsViewModelFactory(
                        owner = fragment,
                        navigator = ConsentRequestNavigatorImpl(
                            navigator = consent.consentNavigator
                        ),
                        consentManager = consent.consentManager,
                        consentLogger = ConsentRequestLoggerImpl(
                            consentInfoProvider = consent.consentInfoProvider,
                            analytics = analytics
                        ),
                        resourceProvider = consent.resourceProvider
                    )
                }
            }
            ConsentEasyFragment::class.java.name -> {
                ConsentEasyFragment { fragment ->
                    ConsentEasyViewModelFactory(
                        owner = fragment,
                        navigator = ConsentRequestNavigatorImpl(
                            navigator = consent.consentNavigator
                        ),
                        consentManager = consent.consentManager,
                        consentLogger = ConsentRequestLoggerImpl(
                            consentInfoProvider = consent.consentInfoProvider,
                            analytics = analytics
                        ),
                        resourceProvider = consent.resourceProvider
                    )
                }
            }
            ConsentEasyOptionsFragment::class.java.name -> {
                ConsentEasyOptionsFragment { fragment ->
                    ConsentEasyOptionsViewModelFactory(
                        owner = fragment,
                        navigator = ConsentRequestNavigatorImpl(
                            navigator = consent.consentNavigator
                        ),
                        consentManager = consent.consentManager,
                        consentLogger = ConsentRequestLoggerImpl(
                            consentInfoProvider = consent.consentInfoProvider,
                            analytics = analytics
                        ),
                        resourceProvider = consent.resourceProvider
                    )
                }
            }
            // BrowserFragment takes its dependencies directly rather than through a lambda, so its
            // navigator and animations helper are created during instantiate.
            BrowserFragment::class.java.name -> {
                BrowserFragment(
                    navigator = BrowserNavigatorImpl(consent.consentNavigator),
                    resourceProvider = consent.resourceProvider,
                    animationsHelper = ConsentAnimationsHelper(context)
                )
            }
            // openMode is read from the fragment when the lambda runs, after instantiate has
            // returned, so the view model receives whatever value the fragment exposes at that
            // moment.
            PrivacySettingsFragment::class.java.name -> {
                // The support controller only emits Unit on consent.openSupportSubject and leaves
                // the reaction to that subject's subscribers. The logger's info provider combines
                // four state providers from the analytics component.
                PrivacySettingsFragment(
                    viewModelFactoryProducer = { fragment ->
                        PrivacySettingsViewModelFactory(
                            context = context,
                            identification = identification,
                            consentManager = consent.consentManager,
                            openSupportAction = { consent.openSupportSubject.onNext(Unit) },
                            navigator = PrivacySettingsNavigatorImpl(
                                consentNavigator = consent.consentNavigator
                            ),
                            logger = PrivacySettingsLoggerImpl(
                                analyticsEventConsumer = analytics,
                                infoProvider = CommonInfoProvider(
                                    setOf(
                                        consent.analyticsComponent.latStateProvider,
                                        consent.analyticsComponent.regionStateProvider,
                                        consent.analyticsComponent.gdprConsentStateProvider,
                                        consent.analyticsComponent.ccpaConsentStateProvider
                                    )
                                )
                            ),
                            appliesProvider = consent.appliesProvider,
                            resourceProvider = consent.resourceProvider,
                            applicationCleanupManager = ApplicationCleanupManagerImpl(activityManager),
                            deviceInfo = DeviceInfo(context),
                            openMode = fragment.openMode
                        )
                    },
                    animationsHelper = ConsentAnimationsHelper(context)
                )
            }
            // Only this screen gets latProvider, a new PurposesUiConfigImpl and the fragment's
            // openMode; it shares adPrefsLogger with Partners and adPrefsCache with Partners and
            // Learn More.
            PurposesFragment::class.java.name -> {
                PurposesFragment(
                    viewModelFactoryProducer = { fragment ->
                        PurposesViewModelFactory(
                            owner = fragment,
                            consentManager = consent.consentManager,
                            latProvider = consent.latProvider,
                            navigator = AdPrefsNavigator(
                                navigator = consent.consentNavigator
                            ),
                            resourceProvider = consent.resourceProvider,
                            uiConfig = PurposesUiConfigImpl(),
                            logger = adPrefsLogger,
                            adPrefsCache = adPrefsCache,
                            openMode = fragment.openMode
                        )
                    }
                )
            }
            // Unlike the other screens, PartnersFragment receives a ready-built view-model factory
            // that is created eagerly here, so it has no owner and reads nothing from the
            // fragment.
            PartnersFragment::class.java.name -> {
                PartnersFragment(
                    viewModelFactory = PartnersViewModelFactory(
                        navigator = AdPrefsNavigator(consent.consentNavigator),
                        resourceProvider = consent.resourceProvider,
                        logger = adPrefsLogger,
                        adPrefsCache = adPrefsCache
                    )
                )
            }
            // fragment.purposeData is read when the lambda runs and is combined with the shared
            // cache; this screen gets no logger.
            PurposeLearnMoreFragment::class.java.name -> {
                PurposeLearnMoreFragment { fragment ->
                    PurposeLearnMoreViewModelFactory(
                        navigator = AdPrefsNavigator(consent.consentNavigator),
                        resourceProvider = consent.resourceProvider,
                        purposeData = fragment.purposeData,
                        adPrefsCache = adPrefsCache
                    )
                }
            }
            else -> null
        }

        // A null result means the name is none of the seven handled fragments, so the superclass
        // instantiates it reflectively, which needs a public no-arg constructor.
        return fragment ?: super.instantiate(classLoader, className)
    }
}
