/*
 * Log of the Web module.
 */
package com.lorrafen.web.log

import com.lorrafen.log.BaseLog

object WebLog : BaseLog(tag = "Web", loggerNamespace = "com.lorrafen.web")
