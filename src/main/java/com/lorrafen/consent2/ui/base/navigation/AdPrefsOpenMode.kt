/*
 * Ad preferences open modes keyed by int code; fromInt turns null or unknown codes, such as 7,
 * into DEFAULT.
 */
package com.lorrafen.consent2.ui.base.navigation

internal enum class AdPrefsOpenMode(val code: Int) {
    DEFAULT(0),
    SHOW_LEGITIMATE_INTEREST(1);

    companion object {
        fun fromInt(code: Int?): AdPrefsOpenMode {
            return values().firstOrNull { it.code == code } ?: DEFAULT
        }
    }
}
