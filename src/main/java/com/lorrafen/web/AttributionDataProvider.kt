/*
 * Exposes current and first-touch attribution network, campaign and cost values, each of which may
 * be null.
 */
package com.lorrafen.web

interface AttributionDataProvider {
    val network: String?
    val campaign: String?
    val costAmount: Double?
    val firstNetwork: String?
    val firstCampaign: String?
    val firstCostAmount: Double?
}
