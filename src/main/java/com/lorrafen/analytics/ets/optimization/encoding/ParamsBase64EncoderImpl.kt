/*
 * Encodes and decodes the packed bytes with Android's Base64.
 */
package com.lorrafen.analytics.ets.optimization.encoding

import android.util.Base64

internal class ParamsBase64EncoderImpl : ParamsBase64Encoder() {

    /**
     * NO_WRAP keeps the output on one line, free of line breaks.
     */
    override fun encode(number: Int, bitsCount: Int): String =
        Base64.encodeToString(
            toByteArray(number, bitsCount),
            Base64.NO_WRAP
        )

    override fun decode(b64: String): ByteArray =
        Base64.decode(b64, Base64.NO_WRAP)
}
