/*
 * Public contract for reading, writing and observing the external user id.
 */
package com.lorrafen.identification.euid

import com.lorrafen.PublicApi
import io.reactivex.Observable

@PublicApi
interface EuidManagerApi {

    /**
     * External user id
     */
    var euid: String

    /**
     * Observable version of EUID instance.
     */
    val euidObservable: Observable<String>
}
