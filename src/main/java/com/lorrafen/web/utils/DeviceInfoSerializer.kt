/*
 * Turns a DeviceInfo into a flat set of string key/value pairs and emits them either as multipart
 * form-data parts or as a Gson JsonObject. Both paths go through the private asMap extension, so
 * they always carry the same keys, values and order. The JSON path registers this instance as
 * Gson's adapter for DeviceInfo, so toJsonTree calls back into the override below.
 */
package com.lorrafen.web.utils

import com.lorrafen.ModulesApi
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import okhttp3.MultipartBody

@ModulesApi
class DeviceInfoSerializer(private val deviceInfo: DeviceInfo) : JsonSerializer<DeviceInfo> {

    /**
     * Adds device info to the request body as form data parts.
     */
    fun serialize(requestBody: MultipartBody.Builder) {
        // Each entry becomes one form-data part, added in insertion order, which mapOf preserves.
        val info = deviceInfo.asMap()
        info.entries.forEach {
            requestBody.addFormDataPart(it.key, it.value)
        }
    }

    /**
     * Builds a fresh Gson on every call; the result is the flat object from the override, with
     * every value a JSON string.
     */
    fun serialize(): JsonObject {
        return GsonBuilder()
            .registerTypeAdapter(DeviceInfo::class.java, this)
            .serializeNulls()
            .create()
            .toJsonTree(deviceInfo)
            .asJsonObject
    }

    /**
     * Invoked by Gson; it reads the passed info rather than the held deviceInfo, and ignores
     * typeOfSrc and context.
     */
    override fun serialize(info: DeviceInfo, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val jsonDeviceInfo = JsonObject()

        info.asMap().forEach { (key, value) ->
            jsonDeviceInfo.addProperty(key, value)
        }

        return jsonDeviceInfo
    }

    /**
     * Null ids become empty strings and other values are stringified (isLimitedAdTracking true
     * gives "true"), so no value is null; "source" is always "launch".
     */
    private fun DeviceInfo.asMap(): Map<String, String> {
        return mapOf(
            "source" to "launch",
            "devicetype" to deviceType,
            "device_codename" to deviceCodename,
            "device_brand" to deviceBrand,
            "device_manufacturer" to deviceOEM,
            "device_model" to deviceModel,
            "resolution_app" to resolutionApp,
            "resolution_real" to resolutionReal,
            "platform" to platform,
            "os_version" to osVersion,
            "locale" to locale.toString(),
            "google_ad_id" to (advertisingId ?: ""),
            "instance_id" to (instanceId ?: ""),
            "adid" to (adjustId ?: ""),
            "app_id" to appId,
            "app_version" to appVersionName,
            "limited_ad_tracking" to isLimitedAdTracking.toString(),
            "utc_offset" to timeZoneOffset.toString(),
            "app_version_code" to appVersionCode,
            "device_density_code" to densityCode,
            "device_density" to density,
            "ads_version" to adsModuleVersionShort,
            "webview_package" to webViewPackage,
            "webview_version" to webViewVersion,
            "s_cnt" to sessionCount.toString(),
            "installer" to installerPackage
        )
    }
}
