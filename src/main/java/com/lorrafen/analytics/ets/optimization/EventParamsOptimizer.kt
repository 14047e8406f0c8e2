/*
 * Packs a fixed set of general event parameters into one compact id and attaches it to every event
 * bundle. Each mapper turns its parameter into a small code, optimize shifts those codes into one
 * Int in list order, and the encoder turns the packed bits into a Base64 string stored under ep_i.
 * A config subscription keeps the sending flag current, and when sending is off the original
 * parameters are removed, so only the packed id carries them.
 */
package com.lorrafen.analytics.ets.optimization

import android.os.Bundle
import com.lorrafen.analytics.ets.config.EtsConfigManager
import com.lorrafen.analytics.ets.optimization.encoding.ParamsBase64Encoder
import com.lorrafen.analytics.ets.optimization.encoding.ParamsBase64EncoderImpl
import com.lorrafen.analytics.ets.optimization.rules.BaseEventParamMapper
import com.lorrafen.analytics.ets.optimization.rules.ConnectionTypeMapper
import com.lorrafen.analytics.ets.optimization.rules.DeviceTypeMapper
import com.lorrafen.analytics.ets.optimization.rules.InstallerMapper
import com.lorrafen.analytics.ets.optimization.rules.LimitAdMapper
import com.lorrafen.analytics.ets.optimization.rules.LocaleMapper
import com.lorrafen.analytics.ets.optimization.rules.MediationMapper
import com.lorrafen.analytics.ets.optimization.rules.OsNameMapper
import com.lorrafen.analytics.ets.optimization.rules.PersonalizedAdMapper
import com.lorrafen.analytics.ets.optimization.rules.TimezoneMapper
import com.lorrafen.analytics.log.AnalyticsLog
import com.lorrafen.log.BaseLog
import java.util.logging.Level

private const val TAG = "[EventParamsOptimizer]"
private const val EVENT_PARAMS_ID = "ep_i"

internal class EventParamsOptimizer(
    configManager: EtsConfigManager,
    private val base64Encoder: ParamsBase64Encoder = ParamsBase64EncoderImpl()
) {

    /**
     * Starts from the config at construction; the subscription in init then overwrites it on each
     * config update.
     */
    private var generalParamsSendingEnabled = configManager.config.generalParamsSendingEnabled

    /**
     * List order fixes the bit layout: the first mapper lands in the highest bits, so reordering
     * or changing any bitLength changes what every produced id means.
     */
    private val orderedEventParamMappers: List<BaseEventParamMapper> = listOf(
        DeviceTypeMapper(),
        ConnectionTypeMapper(),
        OsNameMapper(),
        PersonalizedAdMapper(),
        LimitAdMapper(),
        LocaleMapper(),
        TimezoneMapper(),
        InstallerMapper(),
        MediationMapper(),
    )

    init {
        configManager.asConfigObservable()
            .subscribe { etsConfig ->
                generalParamsSendingEnabled = etsConfig.generalParamsSendingEnabled
            }
    }

    fun optimize(eventName: String, data: Bundle): Bundle {
        val log: BaseLog = AnalyticsLog
        if (log.isEnabled) {
            log.logger.log(Level.FINE, "$TAG: $eventName params before optimization: $data")
        }
        // Read once so that a config update during the loop cannot remove some parameters and keep
        // others.
        val generalParamsSendingEnabled = this.generalParamsSendingEnabled
        var paramsId = 0
        // Example: device_type "phone" gives 1 in 2 bits and connection_type "wifi" gives 1 in 3
        // bits, so paramsId goes 0 to 1 to (1 shl 3) or 1 = 9, binary 01001, with bitsCount 5;
        // past 32 bits the highest bits are shifted out of the Int.
        var bitsCount = 0

        // Each mapper's value is packed into the next bitLength bits of paramsId
        orderedEventParamMappers.forEach { mapper ->
            paramsId = paramsId.shl(mapper.bitLength) or mapper.mapEventParam(data)
            bitsCount += mapper.bitLength
            // Removal comes after mapEventParam, so the value is always read before it is dropped.
            if (!generalParamsSendingEnabled) {
                data.remove(mapper.paramName)
            }
        }

        // bitsCount, not the Int's size, decides how many bytes get encoded.
        val paramsIdString = base64Encoder.encode(paramsId, bitsCount)
        // The caller's bundle is changed in place and returned.
        data.putString(EVENT_PARAMS_ID, paramsIdString)
        return data
    }

    /**
     * Decodes the string back to bytes so the log shows the int, binary and Base64 forms side by
     * side for comparison.
     */
    private fun logDebugInfo(paramsIdString: String, eventName: String, paramsId: Int) {
        val decoded = base64Encoder.decode(paramsIdString)
        val log: BaseLog = AnalyticsLog
        if (log.isEnabled) {
            log.logger.log(
                Level.FINE,
                "$TAG $EVENT_PARAMS_ID for $eventName: int=$paramsId, " +
                        "binary=${paramsId.toString(2)}, b64=$paramsIdString, decoded=${decoded.contentToString()}"
            )
        }
    }

}
