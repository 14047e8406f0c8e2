/*
 * Common contract of the per-regulation consent managers: the stored state, a change signal, the
 * time of the last modification and whether the regulation applies to the user.
 */
package com.lorrafen.consent2.agreement

import io.reactivex.Observable

interface BaseConsentManager<ConsentState : BaseConsentState> {

    /**
     * Current consent state; assigning it stores it and emits on [stateChangedObservable].
     */
    var state: ConsentState

    /**
     * Emits Unit on every change of the consent data.
     */
    val stateChangedObservable: Observable<Unit>

    /**
     * Timestamp when consent was modified last time.
     */
    val lastModifiedTimestamp: Long

    /**
     * True if the regulation applies to the user.
     */
    val applies: Boolean
}
