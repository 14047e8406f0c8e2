/*
 * Defines the revenue event contract and how to create one: the companion build makes a Builder
 * from a type and name, runs the caller's block on it, then calls build to get a RevenueEventImpl.
 * The Builder hands its bundle data to its BaseBuilderApi base and returns itself from builder().
 */
package com.lorrafen.analytics.event

import android.os.Bundle
import com.lorrafen.ModulesApi

/**
 * Event that represents revenue data.
 */
@ModulesApi
interface RevenueEvent : Event {

    enum class RevenueEventType {
        DAILY_REVENUE,
        REAL_TIME_REVENUE
    }

    /**
     * Gets full precision revenue
     */
    val revenue: Double

    val type: RevenueEventType

    /**
     * Gets ISO currency code
     */
    val currency: String

    /**
     * Unit identifier: placementId or AdUnit
     */
    val adUnitId: String?

    /**
     * Network name for the event
     */
    val network: String

    /**
     * A placement identifies a specific instance of an ad within an application
     */
    val placement: String?

    /**
     * Name of mediation partner.
     */
    val adjustMediation: String?

    class Builder @JvmOverloads constructor(
        private val type: RevenueEventType,
        private val name: String,
        data: Bundle = Bundle(),
        private var revenue: Double = 0.0,
        private var currency: String = "USD",
        private var network: String = "",
        private var adUnitId: String? = null,
        private var placement: String? = null,
        private var adjustMediation: String? = null
    ) : BaseBuilderApi<Builder>(data) {
        // Returns the builder for chaining, and an omitted currency resets to "USD":
        // setRevenue(1.5) sets "USD" even after another currency was set.
        fun setRevenue(revenue: Double, currency: String = "USD") = apply {
            this.revenue = revenue
            this.currency = currency
        }

        // These setters return Unit, so they cannot be chained the way setRevenue can, and are
        // meant to be called inside the build block.
        fun setNetwork(network: String) {
            this.network = network
        }

        fun setAdUnitId(adUnitId: String?) {
            this.adUnitId = adUnitId
        }

        fun setPlacement(placement: String?) {
            this.placement = placement
        }

        fun setAdjustMediation(adjustMediation: String?) {
            this.adjustMediation = adjustMediation
        }

        // Any field never set keeps its constructor default: 0.0 revenue, "USD" and an empty
        // network.
        fun build(): RevenueEvent =
            RevenueEventImpl(type, name, data, revenue, currency, network, adUnitId, placement, adjustMediation)

        override fun builder(): Builder = this
    }

    companion object {
        inline fun build(
            type: RevenueEventType,
            name: Any,
            block: Builder.() -> Unit = {}
        ): RevenueEvent {
            // The name is taken from toString, so any object can serve as the event name.
            return Builder(type, name.toString()).apply(block).build()
        }
    }
}
