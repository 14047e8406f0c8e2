/*
 * Immutable data class carrying one revenue event's type, name, extras, amount, currency and
 * optional ad details.
 */
package com.lorrafen.analytics.event

import android.os.Bundle

data class RevenueEventImpl(
    override val type: RevenueEvent.RevenueEventType,
    override val name: String,
    override val data: Bundle,
    override val revenue: Double,
    override val currency: String,
    override val network: String,
    override val adUnitId: String?,
    override val placement: String?,
    override val adjustMediation: String?
) : RevenueEvent {

    /**
     * Declared in the body, so equals, hashCode and copy ignore it, and copy stamps a new time.
     */
    override val timestamp: Long = System.currentTimeMillis()
}
