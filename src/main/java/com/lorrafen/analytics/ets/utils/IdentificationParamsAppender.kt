/*
 * Adds the user's identifiers to each event, each once identification has given it: Adjust id,
 * Google advertising id, Firebase instance id and euid.
 */
package com.lorrafen.analytics.ets.utils

import com.lorrafen.analytics.ets.domain.EtsEvent
import com.lorrafen.identification.IdentificationApi

internal class IdentificationParamsAppender(identificationApi: IdentificationApi) : EventParamsProcessor {

    @Volatile
    private var adjustId: String? = null

    @Volatile
    private var googleAdId: String? = null

    @Volatile
    private var instanceId: String? = null

    @Volatile
    private var euid: String? = null

    init {
        identificationApi.apply {
            adjustId.subscribe({ this@IdentificationParamsAppender.adjustId = it }, {})
            googleAdId.subscribe({ this@IdentificationParamsAppender.googleAdId = it }, {})
            firebaseInstanceId.subscribe({ instanceId = it }, {})
            euidObservable.subscribe({ euid = it }, {})
        }
    }

    override fun modifyEvent(event: EtsEvent) {
        event.params.apply {
            adjustId?.let { putString("adid", it) }
            googleAdId?.let { putString("google_ad_id", it) }
            instanceId?.let { putString("instance_id", it) }
            euid?.let { putString("euid", it) }
        }
    }
}
