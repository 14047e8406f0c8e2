/*
 * Describes the persisted fields every consent type keeps: its current state plus first and last
 * modification timestamps.
 */
package com.lorrafen.consent2.agreement

import com.lorrafen.rx.EasyRxPreference

interface BaseConsentSettings<ConsentState : BaseConsentState> {

    val state: EasyRxPreference<ConsentState>

    /**
     * Timestamp when consent was modified last time.
     */
    val lastModifiedTimestamp: EasyRxPreference<Long>

    /**
     * Timestamp when consent was created.
     */
    val firstModifiedTimestamp: EasyRxPreference<Long>
}
