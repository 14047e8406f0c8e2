/*
 * Enumerates two auction kinds, Waterfall and Bidding, with no attached logic.
 */
package com.velsavio.ulamandroidsdk.mediation

enum class AuctionType {
    Waterfall,
    Bidding
}
