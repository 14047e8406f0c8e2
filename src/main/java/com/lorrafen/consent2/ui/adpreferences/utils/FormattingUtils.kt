/*
 * Formats purposes and data categories as bulleted multi-line text, maps a Boolean to an on/off
 * string resource, and replaces other bullet characters in text with LIST_BULLET.
 */
package com.lorrafen.consent2.ui.adpreferences.utils

import com.lorrafen.consent2.R
import com.lorrafen.consent2.agreement.gdpr.vendorlist.DataCategoryData
import com.lorrafen.consent2.agreement.gdpr.vendorlist.PurposeData

const val COLON = ':'
const val LIST_BULLET = '\u2022'
const val NEWLINE = '\n'
const val SPACE = ' '

private val badBulletRegexes = listOf(Regex("\\*"), Regex("\u25CF"))

/**
 * Each item adds LIST_BULLET, a space, its name and a newline, and the last newline is then
 * deleted, so items A and B give two lines with no final break. The empty check keeps deleteCharAt
 * away from an empty builder.
 */
internal fun List<PurposeData>.convertToString(): String {
    return if (this.isEmpty()) {
        ""
    } else {
        buildString {
            this@convertToString.forEach {
                this.append("$LIST_BULLET$SPACE${it.name}$NEWLINE")
            }
            this.deleteCharAt(this.lastIndex)
        }
    }
}

internal fun PurposeData.convertToString(): String {
    return "$LIST_BULLET$SPACE${this.name}"
}

/**
 * Returns a string resource id, not text.
 */
internal fun Boolean.toOnOffString() = if (this) R.string.eb_consent_ads_tcf_on else R.string.eb_consent_ads_tcf_off

internal fun List<DataCategoryData>.convertCategoriesToString(): String {
    return if (this.isEmpty()) {
        ""
    } else {
        buildString {
            this@convertCategoriesToString.forEach {
                this.append("$LIST_BULLET$SPACE${it.name}$NEWLINE")
            }
            this.deleteCharAt(this.lastIndex)
        }
    }
}

internal fun String.fixBullets(): String {
    var result = this
    badBulletRegexes.forEach {
        if (it.containsMatchIn(result)) {
            result = it.replace(result, "$LIST_BULLET")
        }
    }
    return result
}
