/*
 * Fills in most of BaseComponent's factory methods, using process-wide getInstance singletons for
 * consent, identification and lifecycle, plus default implementations for device info, calendar,
 * settings and schedulers. It stays abstract and leaves createEventsDao,
 * createConnectionStateManager and createRequestManager to concrete subclasses.
 */
package com.lorrafen.analytics.ets.dependency

import android.content.Context
import com.adjust.sdk.ActivityStateProvider
import com.adjust.sdk.ActivityStateProviderImpl
import com.lorrafen.analytics.ets.settings.EtsSettings
import com.lorrafen.analytics.ets.settings.EtsSettingsImpl
import com.lorrafen.analytics.ets.settings.EtsSettingsMigratorImpl
import com.lorrafen.analytics.ets.utils.DefaultSchedulersProvider
import com.lorrafen.analytics.ets.utils.DeviceInfoProvider
import com.lorrafen.analytics.ets.utils.DeviceInfoProviderImpl
import com.lorrafen.analytics.ets.utils.SchedulersProvider
import com.lorrafen.consent2.Consent
import com.lorrafen.consent2.ConsentModulesApi
import com.lorrafen.identification.Identification
import com.lorrafen.identification.IdentificationApi
import com.lorrafen.lifecycle.Lifecycle
import com.lorrafen.lifecycle.session.SessionTracker
import com.lorrafen.log.BaseLog
import com.lorrafen.utils.CalendarProvider
import com.lorrafen.utils.CalendarProviderImpl

@Suppress("ProtectedInFinal")
internal abstract class BaseRealComponent(
    logger: BaseLog
) : BaseComponent(logger) {

    override fun createConsentApi(): ConsentModulesApi = Consent.getInstance()

    /**
     * Uses the Lifecycle singleton's session view rather than a tracker of its own.
     */
    override fun createSessionTracker(): SessionTracker =
        Lifecycle.getInstance().asSessionTracker()

    override fun createIdentificationApi(): IdentificationApi = Identification.getInstance()

    override fun createDeviceInfoProvider(context: Context): DeviceInfoProvider =
        DeviceInfoProviderImpl(context)

    override fun createCalendarProvider(): CalendarProvider = CalendarProviderImpl()

    /**
     * Passes the inherited protected logger, so this provider logs through the same BaseLog as the
     * component.
     */
    override fun createAdjustActivityStateProvider(): ActivityStateProvider =
        ActivityStateProviderImpl(
            logger = logger
        )

    /**
     * Returns the shared DefaultSchedulersProvider object instead of creating a new provider.
     */
    override fun createSchedulersProvider(): SchedulersProvider = DefaultSchedulersProvider

    /**
     * The settings migrator is built on the same context as the settings it serves.
     */
    override fun createSettings(context: Context): EtsSettings =
        EtsSettingsImpl(context, EtsSettingsMigratorImpl(context))

}
