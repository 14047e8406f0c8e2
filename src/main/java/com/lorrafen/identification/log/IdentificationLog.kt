/*
 * Log of the Identification module.
 */
package com.lorrafen.identification.log

import com.lorrafen.log.BaseLog

object IdentificationLog : BaseLog(tag = "Identification", loggerNamespace = "com.lorrafen.identification")
