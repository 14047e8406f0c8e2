/*
 * Defines fixed id sets for purposes, legitimate-interest purposes, special purposes and features,
 * plus extensions that sort a vendor list's vendors into id sets by what they declare. Available
 * vendors are the union of selectable ones (any ordinary purpose) and required ones (no ordinary
 * purpose but a special purpose in the fixed set), so selectable and required never overlap.
 */
package com.lorrafen.consent2.agreement.gdpr.vendorlist

internal val AVAILABLE_PURPOSE_IDS: Set<Int> = setOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11)

internal val OTHER_PARTNERS_PURPOSE_IDS: Set<Int> = setOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10)

internal val AVAILABLE_LEG_INT_PURPOSE_IDS: Set<Int> = setOf(2, 7, 8, 9, 10, 11)

internal val AVAILABLE_SPECIAL_PURPOSE_IDS: Set<Int> = setOf(1, 2, 3)

internal val AVAILABLE_FEATURE_IDS: Set<Int> = setOf(1, 2, 3)

/**
 * Returns 0 for an empty list; ids 3, 7, 5 give 7.
 */
internal fun List<PurposeData>.maxPurposeId(): Int =
    this.map { purposeData -> purposeData.id }.maxOrNull() ?: 0

internal fun List<VendorData>.maxVendorId(): Int =
    this.map { vendorData -> vendorData.id }.maxOrNull() ?: 0

internal fun List<VendorData>.availableVendorIds(): Set<Int> =
    filter { vendorData ->
        vendorData.purposes.isNotEmpty() ||
            vendorData.specialPurposes.any { purposeData -> purposeData.id in AVAILABLE_SPECIAL_PURPOSE_IDS }
    }.mapTo(mutableSetOf()) { vendorData ->
        vendorData.id
    }

internal fun List<VendorData>.selectableVendorIds(): Set<Int> =
    filter { vendorData ->
        vendorData.purposes.isNotEmpty()
    }.mapTo(mutableSetOf()) { vendorData ->
        vendorData.id
    }

internal fun List<VendorData>.requiredVendorIds(): Set<Int> =
    filter { vendorData ->
        vendorData.purposes.isEmpty() &&
            vendorData.specialPurposes.any { purposeData -> purposeData.id in AVAILABLE_SPECIAL_PURPOSE_IDS }
    }.mapTo(mutableSetOf()) { vendorData ->
        vendorData.id
    }

/**
 * Built apart from the other sets: a vendor with only legitimate-interest purposes and no special
 * purpose lands here but not in the available set.
 */
internal fun List<VendorData>.availableLegIntVendorIds(): Set<Int> =
    filter { vendorData ->
        vendorData.legIntPurposes.isNotEmpty()
    }.mapTo(mutableSetOf()) { vendorData ->
        vendorData.id
    }
