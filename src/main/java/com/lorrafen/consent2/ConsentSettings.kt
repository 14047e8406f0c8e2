/*
 * Exposes a persisted Rx preference recording whether the initial consent check has passed.
 */
package com.lorrafen.consent2

import com.lorrafen.rx.EasyRxPreference

internal interface ConsentSettings {
    fun isInitialCheckPassed(): EasyRxPreference<Boolean>
}
