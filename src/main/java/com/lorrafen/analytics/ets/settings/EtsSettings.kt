/*
 * Settings of the ETS tracker. The tracker keeps none of its own now; creating them moves the old
 * settings file out of the way.
 */
package com.lorrafen.analytics.ets.settings

internal interface EtsSettings
