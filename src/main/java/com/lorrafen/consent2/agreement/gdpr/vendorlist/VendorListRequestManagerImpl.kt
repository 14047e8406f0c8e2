/*
 * Fetches the vendor list JSON over HTTP on the io scheduler and emits the resolved language code
 * paired with the raw body. The request carries the caller's language plus module version and type
 * headers, and its URL is the consent host with a versioned path. No network, a non-2xx code, an
 * empty or non-JSON body, or an empty language code all end the Single with an error instead of a
 * value.
 */
package com.lorrafen.consent2.agreement.gdpr.vendorlist

import android.content.Context
import com.lorrafen.consent2.utils.ConsentHostUtils
import com.lorrafen.web.ConnectionManagerApi
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import org.json.JSONObject

internal class VendorListRequestManagerImpl(
    private val context: Context,
    private val connectionManager: ConnectionManagerApi
) : VendorListRequestManager {

    override fun load(acceptLanguage: String, vendorListVersion: Int): Single<Pair<String, String>> =
        Single.create<Pair<String, String>> { emitter ->
            if (connectionManager.isNetworkAvailable()) {
                val request = Request.Builder()
                    .header("Accept-Language", acceptLanguage)
                    .header("X-Easy-Module-Ver", "5.5.0")
                    .header("X-Easy-Module-Type", "streamA")
                    .url(getUrl(vendorListVersion))
                    .get()
                    .build()
                // use closes the response whether the body is read fully or an exception is
                // thrown.
                connectionManager.client.newCall(request).execute().use { response ->
                    try {
                        when {
                            response.isSuccessful -> {
                                val responseBody =
                                    response.body?.string()?.takeIf { it.isNotEmpty() }

                                if (responseBody != null) {
                                    // Parsed only as a check: a body that is not a JSON object
                                    // throws and becomes an error, while the string itself is
                                    // emitted unchanged.
                                    JSONObject(responseBody)

                                    // Read language code from response.
                                    // If header is missing, use part of used language code string.
                                    val languageCode =
                                        response.header("X-Easy-Consent-Language")
                                            ?.takeIf { it.isNotEmpty() }
                                            ?: acceptLanguage.substringBefore('-').lowercase()

                                    // If language code is missing - throw error.
                                    if (languageCode.isEmpty()) {
                                        // With no header, "de-AT" falls back to "de"; only a value
                                        // with an empty prefix, as in "-AT", reaches this throw.
                                        throw Exception("Error: language code must not be empty!")
                                    }
                                    emitter.onSuccess(languageCode to responseBody)
                                } else {
                                    throw Exception("Empty response body")
                                }
                            }
                            else -> throw IllegalArgumentException("Unsuccessful response: ${response.code}")
                        }
                    } catch (error: Exception) {
                        // Errors go out only while the subscriber is still attached; after
                        // disposal they are dropped.
                        if (!emitter.isDisposed) {
                            emitter.onError(error)
                        }
                    }
                }
            } else {
                emitter.onError(Exception("Network not available"))
            }
        }.subscribeOn(Schedulers.io())

    private fun getUrl(vendorListVersion: Int): HttpUrl {
        // A version of 0 or below requests the unversioned path, while 42 appends "?v=42";
        // toHttpUrl throws if the host string does not form a valid URL.
        return (if (vendorListVersion > 0) {
            ConsentHostUtils.getHostUrl(context) + "/api/v3/vendor_list" + "?v=$vendorListVersion"
        } else {
            ConsentHostUtils.getHostUrl(context) + "/api/v3/vendor_list"
        }).toHttpUrl()
    }
}
