/*
 * Sends stored general events in batches; it works on its own once constructed.
 */
package com.lorrafen.analytics.ets.controller

internal interface BatchSendEventController
