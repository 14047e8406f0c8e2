/*
 * Extends the read-only bit set with setting and clearing bits by id.
 */
package com.lorrafen.consent2.utils

internal interface MutableEasyBitSet : EasyBitSet {

    fun set(id: Int)

    operator fun set(id: Int, value: Boolean)

    fun clear(id: Int)
}
