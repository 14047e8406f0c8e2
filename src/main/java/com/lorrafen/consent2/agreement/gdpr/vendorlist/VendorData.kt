/*
 * Holds one vendor's entry in a vendor list and decides whether that vendor can be offered for
 * consent.
 */
package com.lorrafen.consent2.agreement.gdpr.vendorlist

internal data class VendorData(
    val id: Int,
    val name: String,
    val purposes: List<PurposeData>,
    val specialPurposes: List<PurposeData>,
    val features: List<PurposeData>,
    val legIntPurposes: List<PurposeData>,
    val flexiblePurposes: List<PurposeData>,
    val dataCategories: List<DataCategoryData>,
    val storageRetention: Long?,
    val policyUrl: String,
    val legIntClaimUrl: String,
    val deletedTimestamp: Long?
) {
    fun isConsentable(): Boolean = when {
        deletedTimestamp != null -> false
        // Only a vendor with none of these four lists filled is rejected here; flexible purposes
        // and data categories alone never make it consentable.
        purposes.isEmpty() && legIntPurposes.isEmpty()
                && specialPurposes.isEmpty() && features.isEmpty() -> false
        !purposes.all { it.id in AVAILABLE_PURPOSE_IDS } -> false
        !legIntPurposes.all { it.id in AVAILABLE_LEG_INT_PURPOSE_IDS } -> false
        else -> true
    }
}
