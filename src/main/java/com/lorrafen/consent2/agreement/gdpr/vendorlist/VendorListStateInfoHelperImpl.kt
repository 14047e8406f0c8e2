/*
 * Builds and migrates the stored record of which GDPR purposes and vendors are accepted, held as
 * four id-indexed bit sets inside VendorListStateInfo. Accept-all, reject-all and empty records
 * are sized from the highest purpose and vendor ids of a vendor list, and are filled through
 * createInfo and the createBitSet extension. When a new vendor list arrives, createUpdatedInfo
 * either keeps the old purpose bits or rebuilds them, then rebuilds the vendor bits from the old
 * record. Every result is a new record; the old one is only read and copied.
 */
package com.lorrafen.consent2.agreement.gdpr.vendorlist

import com.lorrafen.consent2.agreement.gdpr.GdprConsentState
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.consent2.utils.EasyBitSetImpl
import com.lorrafen.consent2.utils.MutableEasyBitSet
import java.util.logging.Level

/**
 * Holds no state, so the one instance can be shared by every caller.
 */
internal object VendorListStateInfoHelperImpl : VendorListStateInfoHelper {

    /**
     * Each of the four sets gets its available ids set. The purpose sets use the AVAILABLE purpose
     * constants, and the vendor sets use the list's available vendor ids.
     */
    override fun createAcceptAllInfo(vendorListData: VendorListData): VendorListStateInfo {
        return createInfo(
                vendorListData = vendorListData,
                isPurposesAccepted = true,
                isLegIntPurposesAccepted = true,
                isVendorsAccepted = true,
                isLegIntVendorsAccepted = true
        )
    }

    /**
     * The purpose and legitimate-interest sets come out all clear. The vendor set still has the
     * list's required vendor ids set, because createInfo always builds vendors with isAccepted =
     * true.
     */
    override fun createRejectAllInfo(vendorListData: VendorListData): VendorListStateInfo {
        return createInfo(
                vendorListData = vendorListData,
                isPurposesAccepted = false,
                isLegIntPurposesAccepted = false,
                isVendorsAccepted = false,
                isLegIntVendorsAccepted = false
        )
    }

    /**
     * Unlike reject-all, nothing is set here, not even required vendors; each set is only sized to
     * the list's highest id.
     */
    override fun createEmptyInfo(vendorListData: VendorListData): VendorListStateInfo {
        val maxPurposeId = vendorListData.purposes.maxPurposeId()
        val maxVendorId = vendorListData.vendors.maxVendorId()

        return VendorListStateInfo(
                specificationVersion = vendorListData.specificationVersion,
                version = vendorListData.version,
                purposes = EasyBitSetImpl(maxPurposeId),
                legIntPurposes = EasyBitSetImpl(maxPurposeId),
                vendors = EasyBitSetImpl(maxVendorId),
                legIntVendors = EasyBitSetImpl(maxVendorId),
        )
    }

    /**
     * Only the old record's specificationVersion picks the migration path; the consent state only
     * changes what each path accepts.
     */
    override fun createUpdatedInfo(
            state: GdprConsentState,
            oldInfo: VendorListStateInfo,
            newVendorListData: VendorListData
    ): VendorListStateInfo {
        // Example: an old record with specificationVersion 3 keeps its purpose bits and gets new
        // vendor bits and version only. One with 2 gets specificationVersion, purposes and vendors
        // all rebuilt.
        return when (oldInfo.specificationVersion == 3) {
            true -> migrateVendorListVersion(
                    state = state,
                    oldInfo = oldInfo,
                    newVendorListData = newVendorListData
            )
            else -> migrateVendorListSpecification(
                    state = state,
                    oldInfo = oldInfo,
                    newVendorListData = newVendorListData
            )
        }
    }

    /**
     * Purposes and specificationVersion are copied unchanged from oldInfo, so the vendor checks
     * here read the old purpose bits.
     */
    private fun migrateVendorListVersion(
            state: GdprConsentState,
            oldInfo: VendorListStateInfo,
            newVendorListData: VendorListData,
    ): VendorListStateInfo {

        // Migrate only vendors states.
        // Accept GDPR vendors only if they were accepted and are still present in new vendorList,
        // and either one of their accepted purposes is still accepted or they require consent.
        val newAvailableVendorIds = newVendorListData.vendors.availableVendorIds()
        val newAvailableLegIntVendorIds = newVendorListData.vendors.availableLegIntVendorIds()

        // Both vendor sets start all clear, sized to the new list's highest vendor id, so any
        // vendor the loop skips stays unset.
        val newVendors = newVendorListData.vendors.maxVendorId()
                .createBitSet(isAccepted = false)
        val newLegIntVendors = newVendorListData.vendors.maxVendorId()
                .createBitSet(isAccepted = false)

        // A REJECTED state skips the loop entirely, leaving every vendor and legitimate-interest
        // vendor bit unset.
        if (state !== GdprConsentState.REJECTED) {
            newVendorListData.vendors.forEach { vendorData ->
                val vendorId: Int = vendorData.id
                // Vendors with ids beyond the old set's length keep their false bit; for example,
                // with an old length of 500, vendor 612 stays false.
                if (vendorId <= oldInfo.vendors.length) {
                    // Example: vendor 7 was accepted before, is still available, and has purposes
                    // 1 and 3, with only old purpose 3 set; it stays accepted. With neither
                    // purpose set, it stays accepted only if it is a required vendor.
                    // requiredVendorIds is evaluated again for each vendor.
                    val isVendorAccepted: Boolean = newAvailableVendorIds.contains(vendorId) &&
                            oldInfo.vendors.get(vendorId) &&
                            (vendorData.purposes.any { oldInfo.purposes.get(it.id) }
                                    || vendorId in newVendorListData.vendors.requiredVendorIds())
                    newVendors[vendorId] = isVendorAccepted

                    // Legitimate-interest vendors have no required-vendor exception: at least one
                    // of their legitimate-interest purposes must have been set before.
                    val isLegIntVendorAccepted: Boolean =
                            newAvailableLegIntVendorIds.contains(vendorId) &&
                                    oldInfo.legIntVendors.get(vendorId)
                                    && vendorData.legIntPurposes.any {
                                oldInfo.legIntPurposes.get(
                                        it.id
                                )
                            }
                    newLegIntVendors[vendorId] = isLegIntVendorAccepted
                }
            }
        }

        if (ConsentLog.isEnabled) {
            ConsentLog.logger.log(
                    Level.CONFIG,
                    "[Migrate] vendorList ${oldInfo.version} -> ${newVendorListData.version}"
            )
        }
        // The copy keeps specificationVersion, purposes and legIntPurposes from oldInfo.
        return oldInfo.copy(
                version = newVendorListData.version,
                vendors = newVendors,
                legIntVendors = newLegIntVendors
        )
    }

    /**
     * Unlike migrateVendorListVersion, the purposes are rebuilt first and the vendor checks then
     * read these new purpose bits, so the order of the two blocks matters.
     */
    private fun migrateVendorListSpecification(
            state: GdprConsentState,
            oldInfo: VendorListStateInfo,
            newVendorListData: VendorListData,
    ): VendorListStateInfo {

        // Migrate everything: specificationVersion, version, purposes, vendors.
        // Accept available GDPR purposes if they were accepted before
        // or if the user has accepted all GDPR consents.
        // Accept GDPR vendors only if they were accepted and are still present in new vendorList,
        // and either one of their purposes is accepted or they require consent.
        val newAvailableVendorIds = newVendorListData.vendors.availableVendorIds()
        val newAvailableLegIntVendorIds = newVendorListData.vendors.availableLegIntVendorIds()

        val newVendors = newVendorListData.vendors.maxVendorId()
                .createBitSet(isAccepted = false)
        val newLegIntVendors = newVendorListData.vendors.maxVendorId()
                .createBitSet(isAccepted = false)
        // The purpose sets are rebuilt from empty, so any purpose outside the AVAILABLE constants
        // is dropped even if it was set before.
        val newPurposes = newVendorListData.purposes.maxPurposeId()
                .createBitSet(isAccepted = false)
        val newLegIntPurposes = newVendorListData.purposes.maxPurposeId()
                .createBitSet(isAccepted = false)

        // Only ACCEPTED forces every available purpose on; any other state keeps just the old
        // bits. Example: old purpose 2 is clear, so ACCEPTED gives true and any other state gives
        // false.
        val isAccepted = state === GdprConsentState.ACCEPTED

        // Keep purposes available for regular processing
        AVAILABLE_PURPOSE_IDS.forEach { purposeId ->
            newPurposes[purposeId] = isAccepted || oldInfo.purposes.get(purposeId)
        }
        // The same rule applied to the legitimate-interest purpose ids.
        AVAILABLE_LEG_INT_PURPOSE_IDS.forEach { purposeId ->
            newLegIntPurposes[purposeId] = isAccepted || oldInfo.legIntPurposes.get(purposeId)
        }

        // The same vendor rules as the version path, except that purpose checks use newPurposes
        // and newLegIntPurposes.
        if (state !== GdprConsentState.REJECTED) {
            newVendorListData.vendors.forEach { vendorData ->
                val vendorId: Int = vendorData.id
                if (vendorId <= oldInfo.vendors.length) {
                    // This reads newPurposes, so a purpose the user had cleared but that ACCEPTED
                    // turned back on can keep a vendor accepted.
                    val isVendorAccepted: Boolean = newAvailableVendorIds.contains(vendorId) &&
                            oldInfo.vendors.get(vendorId) &&
                            (vendorData.purposes.any { newPurposes.get(it.id) }
                                    || vendorId in newVendorListData.vendors.requiredVendorIds())
                    newVendors[vendorId] = isVendorAccepted

                    val isLegIntVendorAccepted: Boolean =
                            newAvailableLegIntVendorIds.contains(vendorId) &&
                                    oldInfo.legIntVendors.get(vendorId)
                                    && vendorData.legIntPurposes.any {
                                newLegIntPurposes.get(
                                        it.id
                                )
                            }
                    newLegIntVendors[vendorId] = isLegIntVendorAccepted
                }
            }
        }

        // Each of the three logs checks isEnabled on its own, so a message string is built only
        // when logging is on.
        if (ConsentLog.isEnabled) {
            ConsentLog.logger.log(
                    Level.CONFIG,
                    "[Migrate] specification ${oldInfo.specificationVersion} -> ${newVendorListData.specificationVersion}"
            )
        }
        if (ConsentLog.isEnabled) {
            ConsentLog.logger.log(
                    Level.CONFIG,
                    "[Migrate] purposes ${oldInfo.purposes} -> ${newPurposes}"
            )
        }
        if (ConsentLog.isEnabled) {
            ConsentLog.logger.log(
                    Level.CONFIG,
                    "[Migrate] legInt ${oldInfo.legIntPurposes} -> ${newLegIntPurposes}"
            )
        }

        // All six fields shown are replaced from the new list or the rebuilt sets.
        return oldInfo.copy(
                specificationVersion = newVendorListData.specificationVersion,
                version = newVendorListData.version,
                purposes = newPurposes,
                legIntPurposes = newLegIntPurposes,
                vendors = newVendors,
                legIntVendors = newLegIntVendors
        )
    }

    /**
     * Shared builder for accept-all and reject-all. Each flag decides whether its set gets its
     * selected ids set or stays empty.
     */
    private fun createInfo(
            vendorListData: VendorListData,
            isPurposesAccepted: Boolean,
            isLegIntPurposesAccepted: Boolean,
            isVendorsAccepted: Boolean,
            isLegIntVendorsAccepted: Boolean,
    ): VendorListStateInfo {
        val maxPurposeId = vendorListData.purposes.maxPurposeId()
        val maxVendorId = vendorListData.vendors.maxVendorId()

        return VendorListStateInfo(
                specificationVersion = vendorListData.specificationVersion,
                version = vendorListData.version,
                purposes = maxPurposeId.createBitSet(
                        isAccepted = isPurposesAccepted,
                        AVAILABLE_PURPOSE_IDS
                ),
                legIntPurposes = maxPurposeId.createBitSet(
                        isAccepted = isLegIntPurposesAccepted,
                        AVAILABLE_LEG_INT_PURPOSE_IDS
                ),
                vendors = maxVendorId.createBitSet(
                        isAccepted = true,
                        if (isVendorsAccepted) {
                            // When vendors are accepted, every vendor id the list marks available
                            // is set.
                            vendorListData.vendors.availableVendorIds()
                        } else {
                            // When vendors are not accepted, the required vendor ids are still
                            // set, because isAccepted is fixed to true for this set.
                            vendorListData.vendors.requiredVendorIds()
                        }
                ),
                legIntVendors = maxVendorId.createBitSet(
                        isAccepted = isLegIntVendorsAccepted,
                        vendorListData.vendors.availableLegIntVendorIds()
                )
        )
    }

    // Without selected ids, an accepted bit set has every id from 1 to maxId set.
    private fun Int.createBitSet(
            isAccepted: Boolean,
            selectedIds: Set<Int>? = null
    ): MutableEasyBitSet {
        // The receiver is the highest id, and it is passed as the set's size.
        val maxId = this
        return if (isAccepted) {
            EasyBitSetImpl(maxId).apply {
                // With selected ids, only those ids are set; for example, maxId 10 with ids {1, 4}
                // sets bits 1 and 4 only. An empty set leaves every bit clear.
                if (selectedIds != null) {
                    selectedIds.forEach { id ->
                        if (id > maxId) {
                            // An id above maxId is reported as a warning, but only when logging is
                            // enabled.
                            if (ConsentLog.isEnabled) {
                                ConsentLog.logger.log(
                                        Level.WARNING,
                                        "Can't create EasyBitSet with id=$id selected, maxId=$maxId"
                                )
                            }
                        } else {
                            set(id, true)
                        }
                    }
                } else {
                    // For maxId 0 the range 1..0 is empty, so no bit is set.
                    for (i in 1..maxId) {
                        set(i, true)
                    }
                }
            }
        } else {
            // When isAccepted is false, selectedIds is ignored and an empty set of the same size
            // is returned.
            EasyBitSetImpl(maxId)
        }
    }
}
