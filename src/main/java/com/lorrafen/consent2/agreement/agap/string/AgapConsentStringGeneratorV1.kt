/*
 * Encodes the accepted supplier ids as the version number, then a '~', then the ids joined by '.',
 * and parses that string back. Rejected suppliers are dropped, so parsing only ever yields true
 * entries. For {3=true, 5=false, 7=true} the string is "1~3.7".
 */
package com.lorrafen.consent2.agreement.agap.string

import com.lorrafen.consent2.log.ConsentLog
import java.util.logging.Level

internal class AgapConsentStringGeneratorV1 : AgapConsentStringGenerator {

    override val specification: Int = SPECIFICATION

    override fun generateAgapConsentString(consentMap: Map<Int, Boolean>): String {
        val acceptedSuppliers = buildString {
            append(specification)
            append(SPEC_SEPARATOR)
            // Ids follow the map's iteration order. Each id is written with a trailing '.', and
            // the step below trims the last one.
            consentMap.forEach { (supplierId, hasConsent) ->
                if (hasConsent) {
                    append(supplierId)
                    append(PARTNER_ID_SEPARATOR)
                }
            }
            // cut extra separator
            if (last() == PARTNER_ID_SEPARATOR) deleteCharAt(length - 1)
        }
        if (ConsentLog.isEnabled) {
            ConsentLog.logger.log(
                Level.FINE,
                "[AgapConsent] generated string (v$specification) = $acceptedSuppliers"
            )
        }
        return acceptedSuppliers
    }

    /**
     * Takes the text after the first '~'. For "1~" this is an empty piece, which the filter
     * removes, so the result is an empty map.
     */
    override fun stringToConsentMap(agapConsentString: String): Map<Int, Boolean> {
        // Convert string to map: first version doesn't have disclosed vendors
        return agapConsentString.
            split(SPEC_SEPARATOR)[1].
            split(PARTNER_ID_SEPARATOR).
            filter { it.isNotEmpty() }.
            associate { it.toInt() to true }
    }

    companion object {
        const val SPECIFICATION = 1
        private const val SPEC_SEPARATOR = '~'
        private const val PARTNER_ID_SEPARATOR = '.'
    }
}
