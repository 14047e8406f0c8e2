/*
 * Log of the EtsTracker module.
 */
package com.lorrafen.analytics.ets.log

import com.lorrafen.log.BaseLog

object EtsTrackerLog : BaseLog(tag = "EtsTracker", loggerNamespace = "com.lorrafen.analytics.ets")
