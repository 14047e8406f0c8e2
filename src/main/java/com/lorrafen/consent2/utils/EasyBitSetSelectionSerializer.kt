/*
 * Encodes only the bit bytes as unwrapped Base64, with no length prefix.
 */
package com.lorrafen.consent2.utils

import android.util.Base64

internal class EasyBitSetSelectionSerializer {

    fun serialize(value: EasyBitSet): String {
        return Base64.encodeToString(value.byteArray, Base64.NO_WRAP)
    }
}
