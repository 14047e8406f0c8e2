/*
 * Encodes a consent map as three '~'-separated sections: the version, the accepted supplier ids,
 * and then, after a prefix, the rejected ids. Each list of ids is joined by '.'. Parsing reverses
 * this, marking ids in the second section true and ids in the third section false. For {3=true,
 * 5=false, 7=true} the accepted section is "3.7" and the rejected section is "5".
 */
package com.lorrafen.consent2.agreement.agap.string

import com.lorrafen.consent2.log.ConsentLog
import java.util.LinkedHashMap
import java.util.logging.Level

internal class AgapConsentStringGeneratorV2 : AgapConsentStringGenerator {

    override val specification: Int = SPECIFICATION

    override fun generateAgapConsentString(consentMap: Map<Int, Boolean>): String {
        // Insertion-ordered maps keep the ids in the order the input map yields them. Their
        // Boolean values are never read afterwards.
        val acceptSuppliers = LinkedHashMap<Int, Boolean>()
        val rejectSuppliers = LinkedHashMap<Int, Boolean>()
        consentMap.forEach { (id, hasConsent) ->
            if (hasConsent) {
                acceptSuppliers[id] = hasConsent
            } else {
                rejectSuppliers[id] = hasConsent
            }
        }
        val listOfAcceptedSuppliers = buildString {
            append(specification)
            append(SECTION_SEPARATOR) // separate version and accepted
            // The guard stops deleteCharAt from removing the '~' when nothing was accepted, so an
            // empty section is left between two separators.
            if (acceptSuppliers.isNotEmpty()) {
                acceptSuppliers.forEach { (key, _) ->
                    append(key)
                    append(PARTNER_ID_SEPARATOR)
                }
                deleteCharAt(length - 1) // cut extra separator
            }
            // This separator is written even when both lists are empty, so every generated string
            // has three sections.
            append(SECTION_SEPARATOR) // separate accepted and disclosed vendors

            //adding disclosed vendors
            //adding prefix
            append(DISCLOSED_VENDORS_PREFIX)
            if (rejectSuppliers.isNotEmpty()) {
                rejectSuppliers.forEach { supplier ->
                    append(supplier.key)
                    append(PARTNER_ID_SEPARATOR)
                }
                deleteCharAt(length - 1)
            }
        }
        if (ConsentLog.isEnabled) {
            ConsentLog.logger.log(
                Level.FINE,
                "[AgapConsent] generated string (v$specification) = $listOfAcceptedSuppliers"
            )
        }
        return listOfAcceptedSuppliers
    }

    override fun stringToConsentMap(agapConsentString: String): Map<Int, Boolean> {
        // Convert string to map: second version has disclosed vendors
        return buildMap {
            // A blank string yields an empty map instead of failing on the section index.
            if (agapConsentString.isBlank()) return@buildMap
            val acceptVendorsList = agapConsentString
                .split(SECTION_SEPARATOR)[1]
                .split(PARTNER_ID_SEPARATOR)
                .filter { it.isNotEmpty() }
            acceptVendorsList.forEach { vendorId ->
                put(vendorId.toInt(), true)
            }

            // Rejected ids are put after accepted ones, so an id present in both sections ends up
            // false.
            val rejectVendorsList = agapConsentString
                .split(SECTION_SEPARATOR)[2]
                .removePrefix(DISCLOSED_VENDORS_PREFIX)
                .split(PARTNER_ID_SEPARATOR)
                .filter { it.isNotEmpty() }
            rejectVendorsList.forEach { vendorId ->
                put(vendorId.toInt(), false)
            }
        }
    }

    companion object {
        const val SPECIFICATION: Int = 2
        private const val DISCLOSED_VENDORS_PREFIX: String = ""
        private const val SECTION_SEPARATOR = '~'
        private const val PARTNER_ID_SEPARATOR = '.'
    }
}
