/*
 * Defines the public identification contract. On top of the euid members inherited from
 * EuidManagerApi, it adds ad, Firebase and Adjust ID streams, app-id access and completables that
 * signal when IDs are ready.
 */
package com.lorrafen.identification

import com.lorrafen.PublicApi
import com.lorrafen.identification.euid.EuidManagerApi
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

@PublicApi
interface IdentificationApi : EuidManagerApi {

    // region Id
    val firebaseInstanceId: Observable<String>
    /**
     * In Identification this is backed by a limited-access wrapper whose access the setter below
     * toggles.
     */
    val firebaseAppInstanceId: Observable<String>
    fun setFirebaseAppInstanceIdAccessible(firebaseIdAccessible: Boolean)

    /**
     * Backed by a limited-access wrapper, and setAdjustIdAccessible toggles its access.
     */
    val adjustId: Observable<String>
    fun setAdjustIdAccessible(adIdAccessible: Boolean)

    /**
     * Async version of [Single] [adInfo].
     * ID will be updated every time, when subscription occurs.
     */
    val adInfoActual: Single<AdvertisingIdClient.Info>
    // endregion

    // region Cache
    /**
     * Async version of [AdvertisingIdClient.Info].
     * ID will be cached on first access, be careful !!!
     */
    val adInfo: Single<AdvertisingIdClient.Info>
    /**
     * Derived from adInfo, so it shares the cached fetch, and a null id becomes "unknown".
     */
    val googleAdId: Single<String>
    // endregion

    fun setFirebaseIdAccessible(firebaseIdAccessible: Boolean)

    /**
     * Completes when the first of the IDs is received.
     */
    fun asIdentificationCompletable(): Completable

    /**
     * GoogleAdId only.
     */
    fun asIdentificationMainCompletable(): Completable

    /**
     * Received all IDs.
     */
    fun asIdentificationFullCompletable(): Completable

    /**
     * Read from manifest metadata, and empty when the key is absent.
     */
    val easyAppId: String
}
