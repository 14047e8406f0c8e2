/*
 * Log of the Lifecycle module.
 */
package com.lorrafen.lifecycle.log

import com.lorrafen.log.BaseLog

object LifecycleLog : BaseLog(tag = "Lifecycle", loggerNamespace = "com.lorrafen.lifecycle")
