/*
 * Stores a bit set as a preference string. The string holds a 4-byte big-endian length followed by
 * the raw bit bytes, Base64-encoded without line wraps. deserialize reverses this into an
 * EasyBitSetImpl.
 */
package com.lorrafen.consent2.utils

import android.util.Base64
import com.lorrafen.rx.EasyRxPreference

internal class EasyBitSetPreferenceConverter : EasyRxPreference.Converter<EasyBitSet> {

    override fun serialize(value: EasyBitSet): String {
        val bytes = value.length.toByteArray() + value.byteArray

        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    override fun deserialize(serialized: String): EasyBitSet {
        val bytes = Base64.decode(serialized, Base64.NO_WRAP)
        // The decoded data must hold at least 4 bytes. Everything after them becomes the backing
        // array as it is.
        val length = bytes.copyOfRange(0, 4).toInt()
        return EasyBitSetImpl(
            length = length,
            byteArray = bytes.copyOfRange(4, bytes.size)
        )
    }

    private fun Int.toByteArray(): ByteArray {
        return byteArrayOf(
            (this shr 24).toByte(),
            (this shr 16).toByte(),
            (this shr 8).toByte(),
            this.toByte()
        )
    }

    private fun ByteArray.toInt(): Int {
        var result = 0
        for (i in 0..3) {
            // Example: bytes 00 00 00 0A give 10. Masking with 0xFF keeps a byte such as 0x8A from
            // sign-extending.
            result = result or (this[i].toInt() and 0xFF shl 8 * (3 - i))
        }
        return result
    }
}
