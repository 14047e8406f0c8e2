/*
 * Builds an Accept-Language style header from the device's locale list: the first locale in full,
 * then up to eight more language codes with falling q weights.
 */
package com.lorrafen.web.utils

import androidx.core.os.LocaleListCompat
import java.util.Locale
import kotlin.math.min

object HeaderUtils {

    fun getLanguageHeader(): String {
        val locales = LocaleListCompat.getDefault()
        val languageHeader = StringBuilder()
        languageHeader.append(locales[0]?.toLanguageTag())
        val min = min(locales.size(), 9)
        for (i in 1 until min) {
            languageHeader.append(
                String.format(
                    Locale.US, ", %s;q=%.1f",
                    locales[i]?.language, 1.0f - i * 0.1f
                )
            )
        }
        return languageHeader.toString()
    }
}
