/*
 * Holds a vendor list's specification and version with bit sets for purposes, legitimate-interest
 * purposes, vendors and legitimate-interest vendors.
 */
package com.lorrafen.consent2.agreement.gdpr.vendorlist

import com.lorrafen.consent2.utils.EasyBitSet

internal data class VendorListStateInfo(
    val specificationVersion: Int,
    val version: Int,
    val purposes: EasyBitSet,
    val legIntPurposes: EasyBitSet,
    val vendors: EasyBitSet,
    val legIntVendors: EasyBitSet
) {
    /**
     * Data class copy alone reuses the same bit set references, so each one is swapped for its
     * deepCopy result.
     */
    fun deepCopy(): VendorListStateInfo = copy(
        specificationVersion = specificationVersion,
        version = version,
        purposes = purposes.deepCopy(),
        legIntPurposes = legIntPurposes.deepCopy(),
        vendors = vendors.deepCopy(),
        legIntVendors = legIntVendors.deepCopy()
    )
}
