/*
 * Builds the tracker's object graph in one pass: create() asks subclass factory methods for
 * platform-bound pieces, builds the config, mapper, repository and parameter processors itself,
 * then constructs the four controllers around them. A single EtsConfigManagerImpl, consent API and
 * EventRepositoryImpl are shared by every controller, so they all see the same configuration and
 * event store. Only registerEventController is kept as a field; create() must run once before it
 * is read, and it returns this so it can be chained after the constructor.
 */
package com.lorrafen.analytics.ets.dependency

import android.content.Context
import android.os.Bundle
import com.adjust.sdk.ActivityStateProvider
import com.lorrafen.analytics.ets.config.EtsConfigManager
import com.lorrafen.analytics.ets.config.EtsConfigManagerImpl
import com.lorrafen.analytics.ets.controller.BatchSendEventControllerImpl
import com.lorrafen.analytics.ets.controller.CleanUpOutdatedEventControllerImpl
import com.lorrafen.analytics.ets.controller.ImmediateSendEventControllerImpl
import com.lorrafen.analytics.ets.controller.RegisterEventController
import com.lorrafen.analytics.ets.controller.RegisterEventControllerImpl
import com.lorrafen.analytics.ets.db.EtsEventDatabaseMapper
import com.lorrafen.analytics.ets.db.EtsEventDatabaseMapperImpl
import com.lorrafen.analytics.ets.db.dao.EventsDao
import com.lorrafen.analytics.ets.domain.EventRepositoryImpl
import com.lorrafen.analytics.ets.settings.EtsSettings
import com.lorrafen.analytics.ets.utils.AdjustEventParamsAppenderImpl
import com.lorrafen.analytics.ets.utils.BundleSerializer
import com.lorrafen.analytics.ets.utils.DeviceInfoProvider
import com.lorrafen.analytics.ets.utils.EtsParamsOptimizer
import com.lorrafen.analytics.ets.utils.EventParamsProcessor
import com.lorrafen.analytics.ets.utils.IdentificationParamsAppender
import com.lorrafen.analytics.ets.utils.SchedulersProvider
import com.lorrafen.analytics.ets.utils.SystemEventParamsAppenderImpl
import com.lorrafen.analytics.ets.web.EtsConnectionStateManager
import com.lorrafen.analytics.ets.web.RequestManager
import com.lorrafen.consent2.ConsentModulesApi
import com.lorrafen.identification.IdentificationApi
import com.lorrafen.lifecycle.session.SessionTracker
import com.lorrafen.log.BaseLog
import com.lorrafen.utils.CalendarProvider
import com.google.gson.GsonBuilder
import java.util.logging.Level
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The logger is protected so subclass factories can hand it on; the init block logs before
 * create() runs, so the started and finished messages bracket the whole build.
 */
internal abstract class BaseComponent(protected val logger: BaseLog) {

    /**
     * Reading this before create() has assigned it throws UninitializedPropertyAccessException.
     */
    lateinit var registerEventController: RegisterEventController

    init {
        if (logger.isEnabled) {
            logger.logger.log(Level.INFO, "initialization started")
        }
    }

    /**
     * Each factory method is called exactly once here; createSettings runs first and the
     * EtsSettings it returns is not kept by this method.
     */
    fun create(
        context: Context,
        appId: String,
        controllerReadyFlow: MutableStateFlow<Boolean>
    ): BaseComponent {
        // Base
        createSettings(context)

        // Consent
        val consent = createConsentApi()

        // Dao
        val dao = createEventsDao(context)

        // Mapper
        val gson = GsonBuilder().registerTypeAdapter(Bundle::class.java, BundleSerializer())
            .create()
        // The Gson built above has BundleSerializer registered for Bundle, which the mapper relies
        // on when it serializes event params with Bundle as the declared type.
        val mapper: EtsEventDatabaseMapper = EtsEventDatabaseMapperImpl(gson)

        // Config
        val configManager: EtsConfigManager = EtsConfigManagerImpl()


        // Utils
        val deviceInfoProvider = createDeviceInfoProvider(context)
        // The connection state manager and the request manager get the same configManager and
        // appId, and deviceInfoProvider is also shared with the system-params appender below.
        val connectionStateManager =
            createConnectionStateManager(context, configManager, appId)
        val requestManager =
            createRequestManager(context, configManager, deviceInfoProvider, appId)

        // Domain
        val eventRepository = EventRepositoryImpl(
            dao = dao,
            mapper = mapper,
            requestManager = requestManager,
            consentApi = consent,
            logger = logger
        )

        // Utils

        val calendarProvider = createCalendarProvider()
        // This sessionTracker is shared by the batch and cleanup controllers.
        val sessionTracker = createSessionTracker()
        // identificationApi goes both to the identification params appender and to the batch
        // controller.
        val identificationApi = createIdentificationApi()

        val systemEventUtils = SystemEventParamsAppenderImpl(
            etsConnectionStateManager = connectionStateManager,
            deviceInfoProvider = deviceInfoProvider
        )

        val adjustEventParamsAppender = AdjustEventParamsAppenderImpl(
            consentApi = consent,
            adjustActivityState = createAdjustActivityStateProvider()
        )

        val identificationParamsAppender = IdentificationParamsAppender(identificationApi)

        val paramsOptimizer = EtsParamsOptimizer(configManager)

        // Processors are handed to the register controller in this order, with paramsOptimizer
        // after the three appenders.
        val paramsProcessors = listOf<EventParamsProcessor>(
            systemEventUtils,
            adjustEventParamsAppender,
            identificationParamsAppender,
            paramsOptimizer
        )

        // Controllers
        this.registerEventController = RegisterEventControllerImpl(
            configManager = configManager,
            consentApi = consent,
            registerEventRepository = eventRepository,
            eventParamsProcessors = paramsProcessors,
            logger = logger,
            controllerReadyFlow = controllerReadyFlow
        )

        // Needs registerEventController, so it must be built after that field is assigned; nothing
        // here keeps a reference to the instance, so any work it does has to be arranged by its
        // constructor.
        ImmediateSendEventControllerImpl(
            configManager = configManager,
            registerEventController = registerEventController,
            immediateSendEventRepository = eventRepository,
            logger = logger
        )

        val schedulers = createSchedulersProvider()
        // Like the cleanup controller below, this is built and not kept.
        BatchSendEventControllerImpl(
            configManager = configManager,
            consentApi = consent,
            batchSendEventRepository = eventRepository,
            sessionTracker = sessionTracker,
            connectionStateManager = connectionStateManager,
            identificationApi = identificationApi,
            logger = logger,
            schedulersProvider = schedulers
        )

        CleanUpOutdatedEventControllerImpl(
            configManager = configManager,
            sessionTracker = sessionTracker,
            cleanUpOutdatedEventRepository = eventRepository,
            calendarProvider = calendarProvider,
            logger = logger
        )

        if (logger.isEnabled) {
            logger.logger.log(Level.INFO, "initialization finished")
        }
        return this
    }

    protected abstract fun createSettings(context: Context): EtsSettings

    protected abstract fun createConsentApi(): ConsentModulesApi

    /**
     * The DAO returned here feeds EventRepositoryImpl directly and is the only store the
     * repository is given.
     */
    protected abstract fun createEventsDao(context: Context): EventsDao

    protected abstract fun createConnectionStateManager(
        context: Context,
        configManager: EtsConfigManager,
        appId: String
    ): EtsConnectionStateManager

    protected abstract fun createRequestManager(
        context: Context,
        configManager: EtsConfigManager,
        deviceInfoProvider: DeviceInfoProvider,
        appId: String
    ): RequestManager

    protected abstract fun createSessionTracker(): SessionTracker

    protected abstract fun createIdentificationApi(): IdentificationApi

    protected abstract fun createDeviceInfoProvider(context: Context): DeviceInfoProvider

    protected abstract fun createCalendarProvider(): CalendarProvider

    protected abstract fun createAdjustActivityStateProvider(): ActivityStateProvider

    protected abstract fun createSchedulersProvider(): SchedulersProvider
}
