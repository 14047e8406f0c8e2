/*
 * Converts a SyncRequestDto into a Gson JSON tree with snake_case keys, building each nested
 * object by hand rather than through the context, so the keys here, not the DTO property names,
 * define the wire format. The root holds consent_easy, a consent_ads object with gdpr, ccpa,
 * applies and limit_ad_tracking, and five version strings. Missing optional parts become explicit
 * JSON null members, except the analytics map, which is left out.
 */
package com.lorrafen.consent2.sync.dto

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class SyncRequestSerializer : JsonSerializer<SyncRequestDto> {
    override fun serialize(
        src: SyncRequestDto?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // A null source yields an empty object, not JSON null.
        if (src == null) {
            return JsonObject()
        }

        val root = JsonObject()

        // region consent_easy
        root.add(
            "consent_easy",
            src.consentEasyData?.let {
                JsonObject().apply {
                    addProperty("state", it.state)
                    addProperty("date", it.date)
                }
            }
        )
        // endregion

        // region consent_ads
        val consentAds = JsonObject()

        // A null gdprData adds "gdpr" as JSON null instead of dropping the key.
        consentAds.add(
            "gdpr",
            src.consentAdsData.gdprData?.let {
                JsonObject().apply {
                    addProperty("vendor_list_version", it.vendorListVersion)
                    addProperty("consent_language", it.language)
                    addProperty("purpose_consents", it.purposeConsents)
                    addProperty("purpose_legitimate_interests", it.purposeLegitimateInterests)
                    addProperty("vendor_consents", it.vendorConsents)
                    addProperty("vendor_legitimate_interests", it.vendorLegitimateInterests)
                    addProperty("date", it.date)

                    // "bool" is always present under gdpr; an empty ads map gives {} and mapOf("a"
                    // to 1) gives {"a":1}.
                    val adsVendorsBool = JsonObject()
                    it.adsPartnerListData.forEach {
                        adsVendorsBool.addProperty(it.key, it.value)
                    }
                    add("bool", adsVendorsBool)

                    it.analyticsPartnerListData?.let {
                        val analyticsVendorsBool = JsonObject()
                        it.forEach {
                            analyticsVendorsBool.addProperty(it.key, it.value)
                        }
                        add("analytics", analyticsVendorsBool)
                    }

                    // agap is nested inside gdpr, so it is sent only when gdprData is non-null.
                    addProperty("agap", src.consentAdsData.agapConsent)
                }
            }
        )

        consentAds.add(
            "ccpa",
            src.consentAdsData.ccpaData?.let {
                JsonObject().apply {
                    addProperty("state", it.isDoNotSellMyDataEnabled)
                    addProperty("date", it.date)
                }
            })

        // Region and the limit-ad-tracking flag are written as raw integers.
        consentAds.addProperty("applies", src.consentAdsData.region)
        consentAds.addProperty("limit_ad_tracking", src.consentAdsData.lat)

        root.add("consent_ads", consentAds)
        // endregion

        root.addProperty("app_version", src.appVersion)
        root.addProperty("build_number", src.buildNumber)
        root.addProperty("os_version", src.osVersion)
        // Module fields take an "ads_" prefix on the wire.
        root.addProperty("ads_module_version", src.moduleVersion)
        root.addProperty("ads_module_type", src.moduleType)

        return root
    }
}
