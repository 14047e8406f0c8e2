/*
 * Builds and wires the whole consent object graph once, from the services the caller passes in.
 * The init block creates a shared Gson and a settings router and runs settings migration. It then
 * builds providers, the per-regulation consent managers, analytics state providers, loggers, the
 * central consent manager, the sync manager and the state migrators, each from objects built
 * earlier. Because every constructor takes dependencies that already exist, the order of
 * statements in init is the dependency order and cannot be rearranged freely. Only a few results
 * are public properties; the rest stay private to the component.
 */
package com.lorrafen.consent2.di

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.lorrafen.analytics.AnalyticsApi
import com.lorrafen.analytics.provider.CommonInfoProvider
import com.lorrafen.consent2.Consent
import com.lorrafen.consent2.ConsentManager
import com.lorrafen.consent2.ConsentManagerImpl
import com.lorrafen.consent2.agreement.agap.AgapConsentManager
import com.lorrafen.consent2.agreement.agap.AgapConsentManagerImpl
import com.lorrafen.consent2.agreement.agap.list.AgapListProviderImpl
import com.lorrafen.consent2.agreement.ccpa.CcpaConsentManager
import com.lorrafen.consent2.agreement.ccpa.CcpaConsentManagerImpl
import com.lorrafen.consent2.agreement.ccpa.CcpaConsentStateMigrator
import com.lorrafen.consent2.agreement.easy.EasyConsentManager
import com.lorrafen.consent2.agreement.easy.EasyConsentManagerImpl
import com.lorrafen.consent2.agreement.gdpr.GdprConsentManager
import com.lorrafen.consent2.agreement.gdpr.GdprConsentManagerImpl
import com.lorrafen.consent2.agreement.gdpr.GdprConsentStateInfoMigrator
import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsPartnerListProvider
import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsPartnerListProviderImpl
import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsPartnerListStateInfoHelperImpl
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsListProvider
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsListProviderImpl
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsListStateInfoHelperImpl
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListProvider
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListProviderImpl
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListRequestManager
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListRequestManagerImpl
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListStateInfoHelperImpl
import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentManager
import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentManagerImpl
import com.lorrafen.consent2.analytics.ConsentManagerLogger
import com.lorrafen.consent2.analytics.ConsentManagerLoggerImpl
import com.lorrafen.consent2.applies.AppliesProvider
import com.lorrafen.consent2.applies.AppliesProviderImpl
import com.lorrafen.consent2.applies.AppliesRequestManager
import com.lorrafen.consent2.applies.AppliesRequestManagerImpl
import com.lorrafen.consent2.lat.LatProvider
import com.lorrafen.consent2.lat.LatProviderImpl
import com.lorrafen.consent2.settings.ConsentSettingsRouter
import com.lorrafen.consent2.settings.ConsentSettingsRouterImpl
import com.lorrafen.consent2.settings.migration.ConsentSettingsMigration
import com.lorrafen.consent2.sync.SyncManager
import com.lorrafen.consent2.sync.SyncManagerImpl
import com.lorrafen.consent2.sync.SyncRequestManager
import com.lorrafen.consent2.sync.SyncRequestManagerImpl
import com.lorrafen.consent2.sync.analytics.SyncManagerLogger
import com.lorrafen.consent2.sync.analytics.SyncManagerLoggerImpl
import com.lorrafen.consent2.sync.dto.SyncRequestDto
import com.lorrafen.consent2.sync.dto.SyncRequestSerializer
import com.lorrafen.consent2.ui.utils.resources.ResourceProvider
import com.lorrafen.consent2.ui.utils.resources.ResourceProviderImpl
import com.lorrafen.identification.IdentificationApi
import com.lorrafen.lifecycle.activity.ActivityTracker
import com.lorrafen.lifecycle.app.ApplicationTracker
import com.lorrafen.lifecycle.session.SessionTracker
import com.lorrafen.rx.RxBroadcastReceiver
import com.lorrafen.utils.CalendarProvider
import com.lorrafen.utils.CalendarProviderImpl
import com.lorrafen.web.ConnectionManagerApi
import com.lorrafen.web.utils.DeviceInfo
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The constructor arguments are plain parameters, not properties, so these services are usable
 * only inside init and stay reachable afterwards only through the objects that received them.
 */
internal class ConsentComponent(
    context: Context,
    consent: Consent,
    connectionManager: ConnectionManagerApi,
    identification: IdentificationApi,
    applicationTracker: ApplicationTracker,
    activityTracker: ActivityTracker,
    sessionTracker: SessionTracker,
    analytics: AnalyticsApi,
    deviceInfo: DeviceInfo,
) {

    //region Components

    val latProvider: LatProvider
    /**
     * Public, so outside callers share the same instance that the GDPR, CCPA and privacy managers,
     * the vendor list provider and the sync manager were given.
     */
    val appliesProvider: AppliesProvider
    /**
     * Each private list provider is built from its own settings object taken from the router.
     */
    private val vendorListProvider: VendorListProvider
    private val adsPartnerListProvider: AdsPartnerListProvider
    private val analyticsListProvider: AnalyticsListProvider

    /**
     * The GDPR, CCPA and privacy managers take appliesProvider. privacyManager needs easyManager
     * and agapManager needs privacyManager, so those three must be built in that order.
     */
    private val easyManager: EasyConsentManager
    private val gdprManager: GdprConsentManager
    private val ccpaManager: CcpaConsentManager
    private val privacyManager: EPrivacyConsentManager
    private val agapManager: AgapConsentManager

    /**
     * Public holder of the state providers that both loggers built in init read from.
     */
    val analyticsComponent: AnalyticsComponent
    /**
     * Public entry point that aggregates all five managers; syncManager and the GDPR state
     * migrator both depend on it.
     */
    val consentManager: ConsentManager
    /**
     * Kept as a field, so the sync manager stays reachable as long as the component is.
     */
    private val syncManager: SyncManager

    /**
     * The migrators need the finished managers, so they are built last. Like syncManager, they are
     * held here only as fields.
     */
    private val gdprConsentStateInfoMigrator: GdprConsentStateInfoMigrator
    private val ccpaConsentStateMigrator: CcpaConsentStateMigrator

    val resourceProvider: ResourceProvider

    //endregion

    init {
        // One calendar instance is shared by all five consent managers, so they all read time
        // through the same object.
        val calendarProvider: CalendarProvider = CalendarProviderImpl()
        // serializeNulls makes Gson write null fields as explicit JSON nulls instead of leaving
        // them out. SyncRequestDto is written through the custom serializer. This one Gson goes to
        // both the settings router and the sync request manager.
        val gson: Gson = GsonBuilder()
            .serializeNulls()
            .registerTypeAdapter(
                SyncRequestDto::class.java,
                SyncRequestSerializer()
            )
            .create()

        // The router supplies every settings object used below. One router property, such as
        // gdprConsentSettings, is passed to several consumers, so they all work on the settings it
        // returns.
        val settingsRouter: ConsentSettingsRouter =
            ConsentSettingsRouterImpl(
                context,
                gson
            )

        // Runs before any settings object is handed to a consumer, so every provider and manager
        // below is built only after migrate returns.
        ConsentSettingsMigration(context, settingsRouter).migrate()

        // Depends only on the application tracker, the identification service and its own
        // settings, so it can be built before the managers that take it.
        latProvider = LatProviderImpl(
            applicationTracker = applicationTracker,
            settings = settingsRouter.latSettings,
            identification = identification
        )

        // Built from the context and the connection manager, and used only by appliesProvider.
        val appliesRequestManager: AppliesRequestManager =
            AppliesRequestManagerImpl(context, connectionManager)
        // Combines the session tracker, identification, and both applies and GDPR settings with
        // the request manager above.
        appliesProvider = AppliesProviderImpl(
            sessionTracker = sessionTracker,
            settings = settingsRouter.appliesSettings,
            gdprConsentSettings = settingsRouter.gdprConsentSettings,
            identification = identification,
            requestManager = appliesRequestManager,
        )

        // Built from the context and the connection manager, and used only by vendorListProvider.
        val vendorListRequestManager: VendorListRequestManager =
            VendorListRequestManagerImpl(context, connectionManager)
        // The locale stream registers a receiver for ACTION_LOCALE_CHANGED, subscribing on the
        // main thread. It maps each broadcast Intent to Unit, so the provider gets a bare signal
        // per locale change. The provider also takes appliesProvider, which is why appliesProvider
        // is built first.
        vendorListProvider = VendorListProviderImpl(
            localeChangedObservable = Observable.create(
                RxBroadcastReceiver(context, IntentFilter(Intent.ACTION_LOCALE_CHANGED))
            )
                .subscribeOn(AndroidSchedulers.mainThread())
                .map { Unit },
            settings = settingsRouter.vendorListSettings,
            gdprConsentSettings = settingsRouter.gdprConsentSettings,
            privacyConsentSettings = settingsRouter.privacyConsentSettings,
            context = context,
            appliesProvider = appliesProvider,
            requestManager = vendorListRequestManager,
        )

        // Both list providers take only their settings, so they need only exist before the
        // managers that use them.
        adsPartnerListProvider = AdsPartnerListProviderImpl(
            settingsRouter.adsPartnerListSettings
        )
        analyticsListProvider = AnalyticsListProviderImpl(
            settings = settingsRouter.analyticsListSettings
        )

        // Built before privacyManager, which takes it as a dependency.
        easyManager = EasyConsentManagerImpl(
            settings = settingsRouter.easyConsentSettings,
            calendarProvider = calendarProvider
        )
        // Receives every earlier provider plus two helper objects, which are passed as objects
        // without creating instances.
        gdprManager = GdprConsentManagerImpl(
            settings = settingsRouter.gdprConsentSettings,
            vendorListSettings = settingsRouter.vendorListSettings,
            calendarProvider = calendarProvider,
            appliesProvider = appliesProvider,
            latProvider = latProvider,
            vendorListProvider = vendorListProvider,
            adsPartnerListProvider = adsPartnerListProvider,
            adsPartnerListStateInfoHelper = AdsPartnerListStateInfoHelperImpl,
            vendorListStateInfoHelper = VendorListStateInfoHelperImpl,
        )
        // Needs only its settings, appliesProvider and the shared calendar.
        ccpaManager = CcpaConsentManagerImpl(
            settings = settingsRouter.ccpaConsentSettings,
            appliesProvider = appliesProvider,
            calendar = calendarProvider,
        )
        // Combines easyManager with the analytics list provider. It must exist before agapManager
        // and the GDPR migrator, which both take it.
        privacyManager = EPrivacyConsentManagerImpl(
            privacyConsentSettings = settingsRouter.privacyConsentSettings,
            calendarProvider = calendarProvider,
            appliesProvider = appliesProvider,
            easyManager = easyManager,
            analyticsListProvider = analyticsListProvider,
            analyticsListStateInfoHelper = AnalyticsListStateInfoHelperImpl
        )
        // Its list provider is created inline and is given the same agapConsentSettings as the
        // manager itself, so both work on one settings object.
        agapManager = AgapConsentManagerImpl(
            calendar = calendarProvider,
            settings = settingsRouter.agapConsentSettings,
            gdprConsentSettings = settingsRouter.gdprConsentSettings,
            listProvider = AgapListProviderImpl(
                context = context,
                settings = settingsRouter.agapConsentSettings
            ),
            ePrivacyConsentManager = privacyManager,
            adsPartnerListProvider = adsPartnerListProvider
        )

        // Built from the LAT and applies providers and four of the managers; privacyManager is not
        // passed in.
        analyticsComponent = AnalyticsComponent(
            latProvider = latProvider,
            appliesProvider = appliesProvider,
            easyManager = easyManager,
            gdprManager = gdprManager,
            ccpaManager = ccpaManager,
            agapManager = agapManager,
        )
        // The info set holds five state providers without the region source or AGAP state. Region
        // source and LAT state are also passed as their own arguments.
        val consentManagerLogger: ConsentManagerLogger = ConsentManagerLoggerImpl(
            analytics = analytics,
            consentInfoProvider = CommonInfoProvider(
                setOf(
                    analyticsComponent.latStateProvider,
                    analyticsComponent.regionStateProvider,
                    analyticsComponent.easyConsentStateProvider,
                    analyticsComponent.gdprConsentStateProvider,
                    analyticsComponent.ccpaConsentStateProvider,
                )
            ),
            regionSourceProvider = analyticsComponent.regionSourceProvider,
            latStateProvider = analyticsComponent.latStateProvider,
        )
        // Built after the logger and all managers, since it takes them all. It also takes Consent,
        // the trackers and the connection manager straight from the constructor parameters.
        consentManager = ConsentManagerImpl(
            settings = settingsRouter.consentSettings,
            logger = consentManagerLogger,
            identification = identification,
            easyManager = easyManager,
            gdprManager = gdprManager,
            ccpaManager = ccpaManager,
            privacyManager = privacyManager,
            agapManager = agapManager,
            appliesProvider = appliesProvider,
            latProvider = latProvider,
            sessionTracker = sessionTracker,
            activityTracker = activityTracker,
            consent = consent,
            connectionManager = connectionManager,
        )

        // Uses the same Gson, so sync requests go through SyncRequestSerializer with nulls kept.
        val syncRequestManager: SyncRequestManager = SyncRequestManagerImpl(
            context = context,
            connectionManager = connectionManager,
            gson = gson,
        )

        // Unlike the consent logger's set, this set has seven providers; it adds
        // regionSourceProvider and agapConsentStateProvider.
        val syncManagerLogger: SyncManagerLogger = SyncManagerLoggerImpl(
            analytics = analytics,
            consentInfoProvider = CommonInfoProvider(
                setOf(
                    analyticsComponent.latStateProvider,
                    analyticsComponent.regionStateProvider,
                    analyticsComponent.regionSourceProvider,
                    analyticsComponent.easyConsentStateProvider,
                    analyticsComponent.gdprConsentStateProvider,
                    analyticsComponent.ccpaConsentStateProvider,
                    analyticsComponent.agapConsentStateProvider,
                )
            )
        )

        // Must follow consentManager, which it takes. It also reads GDPR settings directly and
        // uses the device info passed to the component.
        syncManager = SyncManagerImpl(
            settings = settingsRouter.syncSettings,
            gdprConsentSettings = settingsRouter.gdprConsentSettings,
            latProvider = latProvider,
            appliesProvider = appliesProvider,
            consentManager = consentManager,
            sessionTracker = sessionTracker,
            identification = identification,
            deviceInfo = deviceInfo,
            requestManager = syncRequestManager,
            logger = syncManagerLogger,
        )
        // Gets the finished consentManager, the GDPR, AGAP and privacy managers, and all three
        // helper objects.
        gdprConsentStateInfoMigrator = GdprConsentStateInfoMigrator(
            consentManager = consentManager,
            gdprManager = gdprManager,
            agapManager = agapManager,
            privacyManager = privacyManager,
            vendorListStateInfoHelper = VendorListStateInfoHelperImpl,
            adsPartnerListStateInfoHelper = AdsPartnerListStateInfoHelperImpl,
            analyticsListStateInfoHelper = AnalyticsListStateInfoHelperImpl
        )
        // Works on the same ccpaConsentSettings as ccpaManager, together with the LAT provider.
        ccpaConsentStateMigrator = CcpaConsentStateMigrator(
            ccpaManager = ccpaManager,
            ccpaSettings = settingsRouter.ccpaConsentSettings,
            latProvider = latProvider
        )

        // Built from the context alone and independent of every other object here, so its place at
        // the end carries no ordering constraint.
        resourceProvider = ResourceProviderImpl(context)
    }
}
