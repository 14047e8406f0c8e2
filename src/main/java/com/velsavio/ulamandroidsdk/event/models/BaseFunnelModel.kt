/*
 * Fields shared by the funnel event models, which BaseFunnelSerializer writes at indices 0 to 11
 * in this order; null values are left out of the output.
 */
package com.velsavio.ulamandroidsdk.event.models

internal sealed interface BaseFunnelModel {
    val step: StandardAdStep
    val requestId: String
    val placementName: String?
    val failureReason: String?
    val mediator: String
    val adUnitId: String?
    val network: String?
    val techVersion: String
    val value: Double?
    val auctionType: StandardAdAuctionType?
    val rank: Int?
    val totalCalls: Int?
}
