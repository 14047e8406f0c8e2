/*
 * Exposes a reactive boolean preference telling whether consent sync should run.
 */
package com.lorrafen.consent2.sync

import com.lorrafen.rx.EasyRxPreference

internal interface SyncSettings {

    val shouldSync: EasyRxPreference<Boolean>
}
