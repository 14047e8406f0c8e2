/*
 * Sends one GET to the applies host with app, session, GPP and optional consent-date headers, then
 * turns the response headers into AppliesData. The request runs on the IO scheduler when
 * subscribed. Any error is logged and passed on to the subscriber: no network, a failed call, or a
 * missing or non-numeric required header. In the EU the GDPR force flag takes priority over post
 * force. Outside the EU, GDPR force is never set.
 */
package com.lorrafen.consent2.applies

import android.content.Context
import com.lorrafen.config.extensions.validateBoolean
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.consent2.utils.ConsentHostUtils
import com.lorrafen.consent2.utils.formatConsentDate
import com.lorrafen.log.BaseLog
import com.lorrafen.web.ConnectionManagerApi
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.Response
import java.util.logging.Level
import kotlin.io.use

internal class AppliesRequestManagerImpl(
    private val context: Context,
    private val connectionManager: ConnectionManagerApi
) : AppliesRequestManager {

    /**
     * The host is looked up again on every access, so each request uses the current value from
     * ConsentHostUtils.
     */
    private val url: HttpUrl
        get() = ConsentHostUtils.getAppliesUrl(context).toHttpUrl()

    override fun loadApplies(
        easyAppId: String,
        sessionNum: Int,
        gppSid: String,
        lastConsentUpdateDate: Long
    ): Single<AppliesData> = Single
        .create<Response> { emitter ->
            if (!connectionManager.isNetworkAvailable()) {
                // Fails before any call is built, so no request is attempted while offline.
                emitter.onError(Exception("Network not available"))
                return@create
            }

            // Any exception thrown while building or executing the call is sent to the emitter
            // instead of escaping create.
            kotlin.runCatching {
                connectionManager.client.newCall(
                    Request.Builder()
                        .url(url)
                        .header(HEADER_EASY_APP_ID, easyAppId)
                        .header(HEADER_MODULE_VER, "5.5.0")
                        .header(HEADER_MODULE_TYPE, "streamA")
                        .header(HEADER_X_EASY_SESSION, sessionNum.toString())
                        .apply {
                            // A zero or negative date is treated as absent, so the TCF date header
                            // is only sent for a real timestamp.
                            if (lastConsentUpdateDate > 0) {
                                header(
                                    HEADER_X_EASY_TCF_DATE,
                                    formatConsentDate(lastConsentUpdateDate)
                                )
                            }
                        }
                        .header(HEADER_X_EASY_IABGPP_GPPSID, gppSid)
                        .get()
                        .build()
                ).execute().also(emitter::onSuccess)
            }
                .onFailure(emitter::onError)
        }
        .map { it.use(::mapResponse) }
        .doOnError {
            // Logs only when consent logging is enabled, and the error still reaches the
            // subscriber.
            val log: BaseLog = ConsentLog
            if (log.isEnabled) {
                log.logger.log(Level.SEVERE, "Error on load region request: ${it.message}")
            }
        }
        .subscribeOn(Schedulers.io())

    private fun mapResponse(response: Response): AppliesData {
        // A missing header fails the !! check and a non-numeric one fails toInt. Either way the
        // exception becomes the Single's error through map.
        val gdprVendorListVersion = response.header(HEADER_GDPR_VENDOR_LIST_VERSION)!!.toInt()
        val regionValue = response.header(HEADER_REGION)!!.toInt()
        // A region number that matches no entry becomes UNKNOWN, which takes the non-EU branch.
        val region = Region.fromInt(regionValue)
        // A header that is absent gives null and an unparsable one gives 0. The result is then
        // passed to validateBoolean with DEFAULT_POST_FORCE.
        val easyPostForce = response
            .header(HEADER_X_EASY_POST_FORCE)
            ?.toIntOrDefault(0)
            .validateBoolean(
                DEFAULT_POST_FORCE
            )

        // Only the EU branch reads the GDPR force header.
        return when (region) {
            Region.EU -> {
                val easyGdprForce = response
                    .header(HEADER_X_EASY_GDPR_FORCE)
                    ?.toIntOrDefault(0)
                    .validateBoolean(DEFAULT_GDPR_FORCE)

                // GDPR force suppresses post force: with GDPR force true, easyPostForce is false
                // whatever the post header said.
                AppliesData(
                    region = region,
                    gdprVendorListVersion = gdprVendorListVersion,
                    easyPostForce = if (easyGdprForce) false else easyPostForce,
                    easyGdprForce = easyGdprForce
                )
            }
            else -> {
                AppliesData(
                    region = region,
                    gdprVendorListVersion = gdprVendorListVersion,
                    easyPostForce = easyPostForce,
                    easyGdprForce = false
                )
            }
        }
    }
}
