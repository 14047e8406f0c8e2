/*
 * Adds the user's identifiers to each event, each once identification has given it: Adjust id,
 * Google advertising id, Firebase instance id and euid.
 */
package com.lorrafen.analytics.ets.utils

import com.lorrafen.analytics.ets.domain.EtsEvent
import com.lorrafen.identification.IdentificationApi

internal class IdentificationParamsAppender(identificationApi: IdentificationApi) : EventParamsProcessor {

    @Volatile
    private var adid: String? = null

    @Volatile
    private var advertisingId: String? = null

    @Volatile
    private var instanceId: String? = null

    @Volatile
    private var euid: String? = null

    init {
        identificationApi.adjustId.subscribe({ adid = it }, {})
        identificationApi.googleAdId.subscribe({ advertisingId = it }, {})
        identificationApi.firebaseInstanceId.subscribe({ instanceId = it }, {})
        identificationApi.euidObservable.subscribe({ euid = it }, {})
    }

    override fun modifyEvent(event: EtsEvent) {
        event.params.apply {
            adid?.let { putString("adid", it) }
            advertisingId?.let { putString("google_ad_id", it) }
            instanceId?.let { putString("instance_id", it) }
            euid?.let { putString("euid", it) }
        }
    }
}
