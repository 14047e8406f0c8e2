package com.lorrafen.consent2.ui.utils.resources

import androidx.annotation.StringRes

/**
 * Supplies strings, the supported-languages text and the package name, so that code using it
 * depends on this interface instead of on a Context.
 */
interface ResourceProvider {

    fun getString(@StringRes res: Int): String

    fun getString(@StringRes res: Int, vararg args: String): String

    fun getSupportedLanguages(): String

    fun getPackageName(): String
}
