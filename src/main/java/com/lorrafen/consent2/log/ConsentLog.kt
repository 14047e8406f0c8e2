/*
 * Log of the Consent module.
 */
package com.lorrafen.consent2.log

import com.lorrafen.log.BaseLog

object ConsentLog : BaseLog(tag = "Consent", loggerNamespace = "com.lorrafen.consent2")
