/*
 * Implements ResourceProvider on top of an Android Context, reading strings from its resources.
 * The argument form fills the "#1", "#2" tokens in order from the given values, using the same
 * default name generator as PlaceholderStringImpl.
 */
package com.lorrafen.consent2.ui.utils.resources

import android.content.Context
import androidx.annotation.StringRes
import com.lorrafen.extensions.getSupportedLanguages

internal class ResourceProviderImpl(private val context: Context) : ResourceProvider {

    override fun getString(@StringRes res: Int): String {
        return context.resources.getString(res)
    }

    override fun getString(@StringRes res: Int, vararg args: String): String {
        var value = context.getString(res)

        // For example, "Hi #1, see #2" with the args ("A", "B") becomes "Hi A, see B". A token
        // with no matching argument stays in the text, and extra arguments are ignored.
        args.forEachIndexed { index, newValue ->
            value = value.replace(
                    oldValue = DefaultPlaceholderNameGenerator.getPlaceholderName(index),
                    newValue = newValue
            )
        }

        return value
    }

    override fun getSupportedLanguages(): String {
        return context.getSupportedLanguages()
    }

    override fun getPackageName(): String {
        return context.packageName
    }
}
