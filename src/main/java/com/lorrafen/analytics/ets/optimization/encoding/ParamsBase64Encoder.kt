/*
 * Turns the low bits of a packed Int into big-endian bytes, leaving Base64 encoding and decoding
 * to subclasses.
 */
package com.lorrafen.analytics.ets.optimization.encoding

internal abstract class ParamsBase64Encoder {

    abstract fun encode(number: Int, bitsCount: Int): String

    abstract fun decode(b64: String): ByteArray

    protected fun toByteArray(number: Int, bitsCount: Int): ByteArray {
        // Rounds up to whole bytes: 5 bits give 1 byte, 9 bits give 2.
        val byteSize = (bitsCount + Byte.SIZE_BITS - 1) / Byte.SIZE_BITS
        val bytes = ByteArray(byteSize)
        // Byte 0 gets the highest bits; for 9 bits and 0x1C9 the result is [0x01, 0xC9].
        IntRange(0, byteSize - 1).reversed().forEach { i ->
            bytes[i] = number.shr((byteSize - i - 1) * Byte.SIZE_BITS).toByte()
        }
        return bytes
    }

}
