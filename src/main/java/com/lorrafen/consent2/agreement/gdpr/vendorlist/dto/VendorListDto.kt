/*
 * Gson data-transfer classes that mirror the JSON of a global vendor list, from the top-level
 * document down to per-vendor details. Each @SerializedName binds a JSON key to a property, so
 * Kotlin names can differ from the wire names. Every property is nullable with a null default, so
 * a key that is absent leaves null and callers must check each value. JSON objects keyed by id
 * arrive as Map<String, …>, so ids are looked up by their text form, such as "3".
 */
package com.lorrafen.consent2.agreement.gdpr.vendorlist.dto

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Global vendor list raw data.
 */
internal data class VendorListDto(

    @SerializedName("gvlSpecificationVersion")
    val vendorListSpecificationVersion: Int? = null,

    @SerializedName("vendorListVersion")
    val vendorListVersion: Int? = null,

    @SerializedName("tcfPolicyVersion")
    val tcfPolicyVersion: Int? = null,

    @SerializedName("lastUpdated")
    val lastUpdatedDate: Date? = null,

    @SerializedName("purposes")
    val purposes: Map<String, PurposeDto>? = null,

    @SerializedName("specialPurposes")
    val specialPurposes: Map<String, PurposeDto>? = null,

    @SerializedName("features")
    val features: Map<String, PurposeDto>? = null,

    @SerializedName("specialFeatures")
    val specialFeatures: Map<String, PurposeDto>? = null,

    @SerializedName("stacks")
    val stacks: Map<String, StackDto>? = null,

    @SerializedName("dataCategories")
    val dataCategories: Map<String, DataCategoryDto>? = null,

    @SerializedName("vendors")
    val vendors: Map<String, VendorDto>? = null,

    ) {

    /**
     * One shape serves the purposes, specialPurposes, features and specialFeatures maps, so keys
     * that one kind lacks, such as consentable or rightToObject, simply stay null for that kind.
     */
    internal data class PurposeDto(

        @SerializedName("id")
        val id: Int? = null,

        @SerializedName("name")
        val name: String? = null,

        @SerializedName("description")
        val description: String? = null,

        @SerializedName("illustrations")
        val illustrations: List<String>? = null,

        @SerializedName("consentable")
        val isConsentable: Boolean? = null,

        @SerializedName("rightToObject")
        val hasRightToObject: Boolean? = null,

        )

    /**
     * Only id and name are bound, and Gson skips any other key in a data category entry.
     */
    internal data class DataCategoryDto(

        @SerializedName("id")
        val id: Int? = null,

        @SerializedName("name")
        val name: String? = null,

        )

    /**
     * Purpose and special-feature ids here are Int lists, while the top-level maps are keyed by
     * String, so resolving an id like 2 means looking up "2".
     */
    internal data class StackDto(

        @SerializedName("id")
        val id: Int? = null,

        @SerializedName("name")
        val name: String? = null,

        @SerializedName("description")
        val description: String? = null,

        @SerializedName("purposes")
        val purposeIds: List<Int>? = null,

        @SerializedName("specialFeatures")
        val specialFeatureIds: List<Int>? = null,

        )

    /**
     * deletedDate is bound as a raw String, unlike lastUpdated, so no date parsing is applied to
     * it and any conversion is left to the caller. cookieMaxAgeSeconds is a Long, giving it a
     * wider range than the Int id fields.
     */
    internal data class VendorDto(

        @SerializedName("id")
        val id: Int? = null,

        @SerializedName("name")
        val name: String? = null,

        @SerializedName("purposes")
        val purposeIds: List<Int>? = null,

        @SerializedName("legIntPurposes")
        val legIntPurposes: List<Int>? = null,

        @SerializedName("flexiblePurposes")
        val flexiblePurposeIds: List<Int>? = null,

        @SerializedName("specialPurposes")
        val specialPurposeIds: List<Int>? = null,

        @SerializedName("features")
        val featureIds: List<Int>? = null,

        @SerializedName("specialFeatures")
        val specialFeatureIds: List<Int>? = null,

        @SerializedName("dataRetention")
        val dataRetention: DataRetentionDto? = null,

        @SerializedName("dataDeclaration")
        val dataDeclaration: List<Int>? = null,

        @SerializedName("deletedDate")
        val deletedDate: String? = null,

        @SerializedName("overflow")
        val overflow: OverflowDto? = null,

        @SerializedName("urls")
        val urls: List<PrivacyUrlDto>? = null,

        @SerializedName("usesCookies")
        val usesCookies: Boolean? = null,

        @SerializedName("cookieMaxAgeSeconds")
        val cookieMaxAgeSeconds: Long? = null,

        @SerializedName("cookieRefresh")
        val cookieRefresh: Boolean? = null,

        @SerializedName("usesNonCookieAccess")
        val usesNonCookieAccess: Boolean? = null,

        @SerializedName("deviceStorageDisclosureUrl")
        val deviceStorageDisclosureUrl: String? = null,

        ) {

        // stdRetention is a single Long, while the purposes and specialPurposes maps hold an Int
        // per id string, for example "1" mapped to a count.
        internal data class DataRetentionDto(

            @SerializedName("stdRetention")
            val stdRetention: Long? = null,

            @SerializedName("purposes")
            val purposes: Map<String, Int>? = null,

            @SerializedName("specialPurposes")
            val specialPurposes: Map<String, Int>? = null,

            )

        // Wraps the single httpGetLimit value, which stays null when the overflow object or its
        // key is missing.
        internal data class OverflowDto(

            @SerializedName("httpGetLimit")
            val httpGetLimit: Int? = null,

            )

        // A vendor may list several of these, one per langId, each carrying its own privacy and
        // legIntClaim strings.
        internal data class PrivacyUrlDto(

            @SerializedName("langId")
            val langId: String? = null,

            @SerializedName("privacy")
            val privacy: String? = null,

            @SerializedName("legIntClaim")
            val legIntClaim: String? = null,

            )
    }
}
