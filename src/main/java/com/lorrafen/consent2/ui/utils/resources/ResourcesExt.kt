/*
 * Formats styled string resources with arguments while keeping their markup. The resource text and
 * its spans are turned into HTML, filled in with String.format, and then parsed back into styled
 * text. The Fragment and Activity versions differ only in where the Resources come from.
 */
package com.lorrafen.consent2.ui.utils.resources

import android.app.Activity
import android.content.res.Resources
import android.text.SpannedString
import androidx.annotation.StringRes
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment

internal fun Fragment.getText(@StringRes res: Int, vararg args: Any): CharSequence =
    getTextInternal(resources, res, args)

internal fun Activity.getText(@StringRes res: Int, vararg args: Any): CharSequence =
    getTextInternal(resources, res, args)

private fun getTextInternal(
    resources: Resources,
    @StringRes res: Int,
    args: Array<out Any>
): CharSequence {
    val text = resources.getText(res)
    // Going through HTML keeps bold and other spans, which plain string formatting would drop. In
    // consecutive-lines mode, each line becomes its own paragraph.
    val string = HtmlCompat.toHtml(SpannedString.valueOf(text), HtmlCompat.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE)
    // Format specifiers such as %1$s are filled from args, and String.format throws if a specifier
    // has no matching argument.
    val format = String.format(string, *args)
    return HtmlCompat.fromHtml(format, HtmlCompat.FROM_HTML_MODE_LEGACY, null, null)
}
