/*
 * Holds a whole vendor list: version, language, shared purpose, feature and stack definitions, and
 * every vendor.
 */
package com.lorrafen.consent2.agreement.gdpr.vendorlist

internal data class VendorListData(
    val specificationVersion: Int,
    val version: Int,
    val language: String,
    val purposes: List<PurposeData>,
    val specialPurposes: List<PurposeData>,
    val features: List<PurposeData>,
    val stacks: List<StackData>,
    val vendors: List<VendorData>
)
