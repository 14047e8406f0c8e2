/*
 * Declares how a consent sync request is posted with identifying headers and a serialized body,
 * yielding the response's consent section as a map.
 */
package com.lorrafen.consent2.sync

import com.lorrafen.consent2.sync.dto.SyncRequestDto
import io.reactivex.Single

internal interface SyncRequestManager {

    /**
     * Send sync request (POST)
     *
     *  Response: the "consent_ads" section of the JSON body is returned as a map
     */
    fun sendSyncRequest(
        instanceId: String,
        adid: String,
        easyAppId: String,
        dto: SyncRequestDto,
        sessionNum: Int,
        gppSid: String
    ): Single<Map<String, Any?>>
}
