package com.lorrafen.consent2.agreement.agap.string

internal interface AgapConsentStringGenerator {

    /**
     * Current agap consent specification version.
     */
    val specification: Int

    /**
     * Generates agap consent string from agreement map.
     */
    fun generateAgapConsentString(consentMap: Map<Int, Boolean>): String

    /**
     * Parses agap consent string into agreement map.
     */
    fun stringToConsentMap(agapConsentString: String): Map<Int, Boolean>

}
