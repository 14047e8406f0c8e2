package com.lorrafen.consent2.applies

import io.reactivex.Observable
import io.reactivex.Single
import kotlinx.coroutines.flow.StateFlow

/**
 * Responsible for GDPR Region state and Applies status
 */
interface AppliesProvider {

    /**
     * Flow of applies loading and request state changes
     */
    val appliesState: StateFlow<AppliesState>

    /**
     * Region of player:
     * [Region.EU] - for player from EU
     * [Region.US_CA] - for player from California state
     * [Region.OTHER] - for other regions
     * [Region.UNKNOWN] - if not enough data to understand region
     *
     * Setting it marks the region source as [RegionSource.MANUAL]
     */
    var region: Region

    /**
     * Source used to determine user region:
     * - [RegionSource.MANUAL] if [region] was set
     * - [RegionSource.SERVER] if value was received from server
     */
    val regionSource: RegionSource

    /**
     * Emits player region changes to subscribers
     */
    val regionObservable: Observable<Region>

    /**
     * GDPR vendor list version received from server.
     * Can be used to detect changes in vendor list and/or purposes specification
     */
    val serverGdprVendorListVersion: Int

    /**
     * Emits updates of server gdpr vendor list version
     */
    val serverGdprVendorListVersionObservable: Observable<Int>

    /**
     * Specification version of the GDPR vendor list, stored when applies data is received from server
     */
    val serverGdprVendorListSpecification: Int

    /**
     * Waits for region to be received from server or get stored value if available and return it.
     * @return single emitting result of getting player region
     */
    fun requestRegion(): Single<Region>

    /**
     * Publishes force of posting applies request to Easy server.
     */
    fun forcePostApplies()

    /**
     * Emits every time when Easy post force command requested
     */
    fun getEasyPostForceObservable(): Observable<Unit>
}

/*
 * Holds the vendor-list constants and reads the GDPR force flag from an applies state flow, giving
 * true only when the current state is a successful request whose data has it set.
 */
private const val TAG = "[AppliesProvider]"

/**
 * Serves as the stored default when no server vendor-list version has been saved.
 */
const val GDPR_VENDOR_LIST_VERSION_UNKNOWN: Int = -1

const val GDPR_VENDOR_LIST_SPECIFICATION_LEGACY: Int = 2
/**
 * Latest version
 */
const val GDPR_VENDOR_LIST_SPECIFICATION_ACTUAL: Int = 3

/**
 * Returns [AppliesData.easyGdprForce] of a successful request, false otherwise.
 */
fun StateFlow<AppliesState>.isEasyGdprForce(): Boolean {
    return (value as? AppliesState.RequestSuccessful)?.data?.easyGdprForce ?: false
}
