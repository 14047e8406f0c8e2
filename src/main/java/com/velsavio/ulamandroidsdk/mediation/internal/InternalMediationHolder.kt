package com.velsavio.ulamandroidsdk.mediation.internal

/**
 * The mediation's ad pool, shared by the auctions and the ads that the game shows.
 */
internal object InternalMediationHolder {
    val adPool = AdPool()
}
