/*
 * Stores bits in a byte array, mapping 1-based id n to bit (n-1)%8 of byte (n-1)/8, least
 * significant bit first. For ids past length, get logs and returns false, and set logs and does
 * nothing. equals, hashCode and deepCopy work on the array contents. So two sets with the same
 * length and bytes are equal, and a copy never shares storage.
 */
package com.lorrafen.consent2.utils

import com.lorrafen.consent2.log.ConsentLog
import java.util.logging.Level
import kotlin.experimental.and

internal data class EasyBitSetImpl(
    override val length: Int = 0,
    override val byteArray: ByteArray = createByteArray(length)
) : MutableEasyBitSet {

    override fun get(id: Int): Boolean {
        // Example: id 10 gives bitIndex 9, which is byte 1, shift 1, mask 0x02.
        val bitIndex = id - 1
        if (bitIndex >= length) {
            if (ConsentLog.isEnabled) {
                ConsentLog.logger.log(Level.SEVERE, "Can't get bit at index=$bitIndex, length=$length, fallback to false")
            }
            return false
        }
        val arrayIndex = getArrayIndex(bitIndex)
        val bit = (byteArray[arrayIndex] and (1 shl getShift(bitIndex)).toByte())
        return bit != 0.toByte()
    }

    override fun set(id: Int) {
        set(id, true)
    }

    override fun set(id: Int, value: Boolean) {
        val bitIndex = id - 1
        if (bitIndex >= length) {
            if (ConsentLog.isEnabled) {
                ConsentLog.logger.log(Level.SEVERE, "Can't set bit at index=$bitIndex, length=$length")
            }
            return
        }

        val arrayIndex = getArrayIndex(bitIndex)
        val shift = getShift(bitIndex)
        val oldValue = byteArray[arrayIndex]

        byteArray[arrayIndex] = when (value) {
            // Setting ORs the mask into the byte. Clearing ANDs the byte with the inverted mask.
            // Either way the other seven bits stay as they were.
            true -> oldValue.toInt().or(1 shl shift)
            false -> oldValue.toInt().and((1 shl shift).inv())
        }.toByte()
    }

    override fun clear(id: Int) {
        set(id, false)
    }

    private fun getArrayIndex(bitIndex: Int): Int {
        return bitIndex / Byte.SIZE_BITS
    }

    private fun getShift(bitIndex: Int): Int {
        return bitIndex % Byte.SIZE_BITS
    }

    override fun deepCopy(): MutableEasyBitSet {
        // copy alone would reuse the same array, so the bytes are copied as well.
        return copy(byteArray = byteArray.copyOf())
    }

    /**
     * Written out because the data class's default equality would compare the arrays by reference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as EasyBitSetImpl
        if (length != other.length) return false
        if (!byteArray.contentEquals(other.byteArray)) return false
        return true
    }

    override fun hashCode(): Int {
        return length * 31 + byteArray.contentHashCode()
    }

    override fun toString(): String {
        return StringBuilder().also { sb ->
            sb.append("Length: $length, ")
            sb.append("data: ")
            for (i in 1..length) {
                sb.append(if (get(i)) 1 else 0)
            }
        }.toString()
    }

    companion object {

        /**
         * Rounds up to whole bytes: length 10 needs 2 bytes, 16 needs 2, and 17 needs 3.
         */
        private fun createByteArray(length: Int): ByteArray {
            /*
             1. Each byte holds 8 bits
             2. byte array size = bitLength / Byte.SIZE + 1 byte (if we need extra bit more)
             */
            return ByteArray(length / Byte.SIZE_BITS + if (length % Byte.SIZE_BITS != 0) 1 else 0)
        }
    }
}
