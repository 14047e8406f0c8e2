/*
 * Log of the Analytics module.
 */
package com.lorrafen.analytics.log

import com.lorrafen.log.BaseLog

object AnalyticsLog : BaseLog(tag = "Analytics", loggerNamespace = "com.lorrafen.analytics")
