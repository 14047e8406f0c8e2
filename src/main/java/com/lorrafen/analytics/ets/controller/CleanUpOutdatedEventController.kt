/*
 * Deletes stored events older than the configured lifetime; it works on its own once constructed.
 */
package com.lorrafen.analytics.ets.controller

internal interface CleanUpOutdatedEventController
