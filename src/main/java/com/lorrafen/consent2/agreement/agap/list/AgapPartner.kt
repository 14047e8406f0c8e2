/*
 * A single AGAP partner entry, as returned in the list parsed from the CSV asset.
 */
package com.lorrafen.consent2.agreement.agap.list

data class AgapPartner(
    val id: Int,
    val name: String,
    val policyUrl: String
)
