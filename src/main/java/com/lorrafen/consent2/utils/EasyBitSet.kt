/*
 * Describes a read-only bit set backed by bytes, with an emptiness check and deep copying.
 */
package com.lorrafen.consent2.utils

internal interface EasyBitSet {

    /**
     * bit set length
     */
    val length: Int

    /**
     * underlying byte array
     */
    val byteArray: ByteArray

    operator fun get(id: Int): Boolean

    /**
     * True for zero length, and also when every byte is zero, whatever the length.
     */
    fun isEmpty(): Boolean {
        return when {
            length == 0 -> true
            else -> byteArray.all { it == 0.toByte() }
        }
    }

    fun deepCopy(): MutableEasyBitSet
}
