/*
 * Declares the asset file names for the AGAP partner CSV and its embedded count.
 */
package com.lorrafen.consent2.agreement.agap.list

private const val FILE_NAME_AGAP_LIST = "agap_vendors.csv"
private const val FILE_NAME_AGAP_VENDORS_COUNT_ASSETS = "embedded_agap_vendors_count"

/**
 * Gives the AGAP partners shipped with the app and their count.
 */
internal interface AgapListProvider {

    suspend fun getPartnersCount(): Int

    suspend fun getAgapList(): List<AgapPartner>
}
