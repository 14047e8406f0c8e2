package com.lorrafen.identification.id

import io.reactivex.Observable

/**
 * Represent Id which can be configured as accessible or not.
 * Inaccessible Ids emit the default value
 */
interface LimitedAccessId {
    /** Value of Id */
    val id: Observable<String>

    /**
     * Sets Id accessible state
     */
    fun setAccessible(access: Boolean)
}
