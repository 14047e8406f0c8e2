/*
 * Fans one log level out to every module log object listed, from AnalyticsLog to UnityLog, so a
 * single call sets them all. The level reaches this object's own BaseLog state last, through
 * super.
 */
package com.lorrafen.modules.log

import com.lorrafen.analytics.ets.log.EtsTrackerLog
import com.lorrafen.analytics.log.AnalyticsLog
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.identification.log.IdentificationLog
import com.lorrafen.lifecycle.log.LifecycleLog
import com.lorrafen.log.BaseLog
import com.lorrafen.unity.UnityLog
import com.lorrafen.web.log.WebLog
import java.util.logging.Level

object ModulesLog : BaseLog(tag = "Modules", loggerNamespace = "com.lorrafen.modules") {

    override fun setLogLevel(level: Level) {
        AnalyticsLog.setLogLevel(level)
        EtsTrackerLog.setLogLevel(level)
        ConsentLog.setLogLevel(level)
        IdentificationLog.setLogLevel(level)
        LifecycleLog.setLogLevel(level)
        WebLog.setLogLevel(level)
        UnityLog.setLogLevel(level)
        super.setLogLevel(level)
    }
}
