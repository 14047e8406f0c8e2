/*
 * Sends each immediate event as soon as it is saved; it works on its own once constructed.
 */
package com.lorrafen.analytics.ets.controller

internal interface ImmediateSendEventController
