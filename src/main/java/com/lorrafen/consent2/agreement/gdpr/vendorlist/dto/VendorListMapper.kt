/*
 * Maps the vendor list DTO of the consent server (IAB global vendor list format) to the domain
 * model. Entries without an id are dropped, and ids that refer to no declared purpose, feature or
 * data category are skipped. A vendor's URLs are taken for the list language, else the first
 * ones given; its storage retention is the cookie max age in seconds.
 */
package com.lorrafen.consent2.agreement.gdpr.vendorlist.dto

import com.lorrafen.consent2.agreement.gdpr.vendorlist.DataCategoryData
import com.lorrafen.consent2.agreement.gdpr.vendorlist.PurposeData
import com.lorrafen.consent2.agreement.gdpr.vendorlist.PurposeType
import com.lorrafen.consent2.agreement.gdpr.vendorlist.StackData
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorData
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListData
import com.lorrafen.consent2.utils.CONSENT_DATE_PATTERN
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Holds no state, and each call builds new lists. Purposes, stacks and vendors come out sorted by
 * id, while a stack's or vendor's own lists keep the order of its id lists.
 */
internal class VendorListMapper {

    fun map(language: String, dto: VendorListDto): VendorListData {
        // Purposes, special purposes and features are built first, so stacks and vendors refer to
        // the same objects by id.
        val purposes = dto.purposes.toPurposeList(PurposeType.PURPOSE)
        val specialPurposes = dto.specialPurposes.toPurposeList(PurposeType.SPECIAL_PURPOSE)
        val features = dto.features.toPurposeList(PurposeType.FEATURE)
        // Data categories are left unsorted, since vendors only look them up by id.
        val dataCategories = dto.dataCategories.orEmpty().values.mapNotNull { category ->
            category.id?.let { DataCategoryData(it, category.name.orEmpty()) }
        }

        // Missing version fields become 0, so a DTO without vendorListVersion maps to version 0.
        // The language is the one passed in, not read from the DTO.
        return VendorListData(
            specificationVersion = dto.vendorListSpecificationVersion ?: 0,
            version = dto.vendorListVersion ?: 0,
            language = language,
            purposes = purposes,
            specialPurposes = specialPurposes,
            features = features,
            stacks = dto.stacks.orEmpty().values.mapNotNull { stack ->
                stack.id?.let {
                    StackData(
                        id = it,
                        name = stack.name.orEmpty(),
                        description = stack.description.orEmpty(),
                        purposes = purposes.byIds(stack.purposeIds)
                    )
                }
            }.sortedBy { it.id },
            vendors = dto.vendors.orEmpty().values.mapNotNull { vendor ->
                vendor.id?.let { id ->
                    val urls = vendor.urls?.firstOrNull { it.langId == language } ?: vendor.urls?.firstOrNull()
                    // Each id list resolves against the list of its own kind. legIntPurposes and
                    // flexiblePurposes resolve against the normal purposes, and data categories
                    // against the mapped category list.
                    VendorData(
                        id = id,
                        name = vendor.name.orEmpty(),
                        purposes = purposes.byIds(vendor.purposeIds),
                        specialPurposes = specialPurposes.byIds(vendor.specialPurposeIds),
                        features = features.byIds(vendor.featureIds),
                        legIntPurposes = purposes.byIds(vendor.legIntPurposes),
                        flexiblePurposes = purposes.byIds(vendor.flexiblePurposeIds),
                        dataCategories = vendor.dataDeclaration.orEmpty()
                            .mapNotNull { categoryId -> dataCategories.firstOrNull { it.id == categoryId } },
                        storageRetention = vendor.cookieMaxAgeSeconds,
                        policyUrl = urls?.privacy.orEmpty(),
                        legIntClaimUrl = urls?.legIntClaim.orEmpty(),
                        deletedTimestamp = vendor.deletedDate?.let(::parseDate)
                    )
                }
            }.sortedBy { it.id }
        )
    }

    /**
     * Shared by the three purpose kinds. The type tags each entry, since ids of different kinds
     * can repeat.
     */
    private fun Map<String, VendorListDto.PurposeDto>?.toPurposeList(type: PurposeType): List<PurposeData> =
        orEmpty().values.mapNotNull { purpose ->
            purpose.id?.let {
                PurposeData(
                    purposeType = type,
                    id = it,
                    name = purpose.name.orEmpty(),
                    description = purpose.description.orEmpty(),
                    illustrations = purpose.illustrations.orEmpty()
                )
            }
        }.sortedBy { it.id }

    /**
     * Scans the list once per id. Ids with no match are dropped and the result follows the order
     * of ids, so ids 3, 99, 1 give purposes 3 then 1.
     */
    private fun List<PurposeData>.byIds(ids: List<Int>?): List<PurposeData> =
        ids.orEmpty().mapNotNull { id -> firstOrNull { it.id == id } }

    /**
     * A new SimpleDateFormat per call, set to UTC so the timestamp does not depend on the device
     * zone. A date that does not match the pattern makes parse throw ParseException, which
     * propagates out of map.
     */
    private fun parseDate(date: String): Long? =
        SimpleDateFormat(CONSENT_DATE_PATTERN, Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .parse(date)?.time
}
