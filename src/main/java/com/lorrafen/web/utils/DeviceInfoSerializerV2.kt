/*
 * Builds a nested JSON description of the device for server requests from a DeviceInfoV2 and
 * optional A/B parameters. The result has five sections: ab, app, device, external_ids and sys.
 * Each is filled by reading DeviceInfoV2 properties when serialize runs, so session counts and
 * identifiers reflect that moment.
 */
package com.lorrafen.web.utils

import com.lorrafen.web.AttributionDataProvider
import com.lorrafen.web.ServerParamsProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class DeviceInfoSerializerV2(
    private val deviceInfo: DeviceInfoV2,
    private val abParamsProvider: ServerParamsProvider?,
    private val attributionDataProvider: AttributionDataProvider,
) {

    /**
     * @return device info as json.
     */
    fun serialize(): JsonObject {
        val json = JsonObject()

        val jAb = JsonArray()
        // Each A/B entry becomes {"name": ..., "group": ...}; a null provider or null params
        // leaves the array empty, but "ab" is still added.
        abParamsProvider?.params?.onEach { (name, group) ->
            val abObj = JsonObject().apply {
                addProperty("name", name)
                addProperty("group", group)
            }
            jAb.add(abObj)
        }
        json.add("ab", jAb)

        val jApp = JsonObject().apply {
            addProperty("app_version", deviceInfo.appVersionName)
            addProperty("app_version_code", deviceInfo.appVersionCode)
            addProperty("module_version", deviceInfo.adsModuleVersionShort)
            addProperty("module_type", deviceInfo.adsModuleVersionType)
            addProperty("bundle_id", deviceInfo.appId)
            addProperty("installer", deviceInfo.installerPackage)
            // Session counts are Ints, so they are written as JSON numbers, unlike the string
            // fields around them.
            addProperty("s_cnt", deviceInfo.sessionCount)
            addProperty("s_ver_cnt", deviceInfo.versionSessionCount)
        }
        json.add("app", jApp)

        val jDevice = JsonObject().apply {
            addProperty("brand", deviceInfo.deviceBrand)
            addProperty("codename", deviceInfo.deviceCodename)
            addProperty("manufacturer", deviceInfo.deviceOEM)
            addProperty("model", deviceInfo.deviceModel)
            addProperty("density", deviceInfo.density)
            addProperty("platform", deviceInfo.platform)
            addProperty("type", deviceInfo.deviceType)
            addProperty("screen_resolution", deviceInfo.resolutionReal)
        }
        json.add("device", jDevice)

        val jExternalIds = JsonObject().apply {
            // These ids stay null until DeviceInfoV2's subscriptions emit; Gson writes a null
            // string as JSON null, so the keys are always present.
            addProperty("adid", deviceInfo.adjustId)
            addProperty("advertising_id", deviceInfo.advertisingId)
            addProperty("installation_id", deviceInfo.instanceId)
        }
        json.add("external_ids", jExternalIds)

        val jSys = JsonObject().apply {
            // Sent as 1 or 0 rather than as a JSON boolean.
            addProperty("limited_ad_tracking", if (deviceInfo.isLimitedAdTracking) 1 else 0)
            addProperty("locales", deviceInfo.locales)
            addProperty("os_version", deviceInfo.osVersion)
            // Float.toString of hours, e.g. a UTC+5:30 zone gives "5.5" and UTC+3 gives "3.0".
            addProperty("utc_offset", deviceInfo.timeZoneOffset.toString())
        }
        json.add("sys", jSys)

        return json
    }
}
