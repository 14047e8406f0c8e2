/*
 * Builds the ETS tracker's collaborators through factory overrides. The connection-state manager
 * and the request manager get the same EtsConnectionManagerImpl, which is created on first request
 * and kept in a field, so both work on one shared connection state. The events DAO sits on a Room
 * database, and an in-memory counting wrapper tracks the batch event count through a
 * BatchEventCountControllerImpl.
 */
package com.lorrafen.analytics.ets.dependency.ets

import android.content.Context

import androidx.room.Room

import com.lorrafen.analytics.ets.config.EtsConfigManager
import com.lorrafen.analytics.ets.db.EtsDatabase
import com.lorrafen.analytics.ets.db.dao.BatchEventCountControllerImpl
import com.lorrafen.analytics.ets.db.dao.EventsDao
import com.lorrafen.analytics.ets.db.dao.InMemCountEventsDao
import com.lorrafen.analytics.ets.db.entity.MIGRATION_1_2
import com.lorrafen.analytics.ets.dependency.BaseRealComponent
import com.lorrafen.analytics.ets.log.EtsTrackerLog
import com.lorrafen.analytics.ets.utils.DeviceInfoProvider
import com.lorrafen.analytics.ets.web.EtsConnectionManager
import com.lorrafen.analytics.ets.web.EtsConnectionManagerImpl
import com.lorrafen.analytics.ets.web.EtsConnectionStateManager
import com.lorrafen.analytics.ets.web.RequestManager
import com.lorrafen.analytics.ets.web.RequestManagerImpl
import com.lorrafen.web.ConnectionManager

/**
 * Ets tracker component implementation based on ETS server.
 */
internal object EtsComponent : BaseRealComponent(EtsTrackerLog) {

    /**
     * Set on the first call to getOrCreateConnectionManager and never cleared, so later calls
     * reuse the context, config and appId from that first call.
     */
    private var etsConnectionManager: EtsConnectionManager? = null

    override fun createConnectionStateManager(
        context: Context,
        configManager: EtsConfigManager,
        appId: String
    ): EtsConnectionStateManager = getOrCreateConnectionManager(context, configManager, appId)

    override fun createRequestManager(
        context: Context,
        configManager: EtsConfigManager,
        deviceInfoProvider: DeviceInfoProvider,
        appId: String
    ): RequestManager {
        // Reuses the instance already returned by createConnectionStateManager if that ran first,
        // so requests and connection-state observation share one object.
        val connectionManager = getOrCreateConnectionManager(context, configManager, appId)
        return RequestManagerImpl(
            appId = appId,
            deviceInfoProvider = deviceInfoProvider,
            connectionManager = connectionManager
        )
    }

    override fun createEventsDao(context: Context): EventsDao {
        // Each call builds a new Room database instance over the same file.
        val internalDao = createDb(context).eventsDaoInternal()
        val immediateEventCountController = BatchEventCountControllerImpl(internalDao)
        return InMemCountEventsDao(internalDao, immediateEventCountController)
    }

    private fun getOrCreateConnectionManager(
        context: Context,
        configManager: EtsConfigManager,
        appId: String
    ): EtsConnectionManager {
        // Returns the cached manager, and the arguments of this call are ignored.
        etsConnectionManager?.let { return it }
        val connectionManager = ConnectionManager.getInstance(context)
        val managerImpl = EtsConnectionManagerImpl(
            context = context,
            appId = appId,
            connectionManager = connectionManager,
            configManager = configManager,
            logger = logger
        )
        this.etsConnectionManager = managerImpl
        return managerImpl
    }

    private fun createDb(context: Context): EtsDatabase {
        // The database file name is fixed, and MIGRATION_1_2 lets an existing version-1 database
        // be upgraded instead of failing to open.
        return Room.databaseBuilder(context, EtsDatabase::class.java, "easy_analytics_ets.db")
            .addMigrations(MIGRATION_1_2)
            .build()
    }
}
