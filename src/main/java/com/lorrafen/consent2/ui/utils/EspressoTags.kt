package com.lorrafen.consent2.ui.utils

/**
 * Unique, non-localized test tags for Espresso or other automated tests.
 */
internal object EspressoTags {

    /**
     * Test tag for single purposes in list.
     */
    const val SINGLE_PURPOSE: String = "SinglePurpose"

    /**
     * Test tag for category in "Purpose Groups" section.
     */
    const val PURPOSE_GROUP: String = "PurposeGroup"

    /**
     * Test tag for partners header in list.
     */
    const val AGAP_PARTNERS_HEADER: String = "AgapPartnersHeader"

    /**
     * Test tag for partners header in list.
     */
    const val OTHER_PARTNERS_HEADER: String = "OtherPartnersHeader"

    /**
     * Test tag for single IAB partner in list.
     */
    const val IAB_PARTNER: String = "IabPartner"

    /**
     * Test tag for single AGAP partner in list.
     */
    const val AGAP_PARTNER: String = "AgapPartner"

    /**
     * Test tag for single special purpose in list.
     */
    const val SPECIAL_PURPOSE: String = "SpecialPurpose"

    /**
     * Test tag for single feature in list.
     */
    const val FEATURE: String = "Feature"
}
