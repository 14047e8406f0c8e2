/*
 * Names the two ways the Privacy Settings screen can be opened and maps an integer code back to
 * one of them.
 */
package com.lorrafen.consent2.ui.base.navigation

enum class PrivacySettingsFragmentOpenMode(val code: Int) {

    /**
     * Default open mode.
     */
    DEFAULT(0),

    /**
     * Mode used when the Privacy Settings screen is opened by a new link.
     */
    NEW_LINK(1);

    companion object {
        /**
         * Codes that match no entry fall back to DEFAULT: 1 gives NEW_LINK, while 5 or null gives
         * DEFAULT.
         */
        fun fromInt(code: Int?): PrivacySettingsFragmentOpenMode =
            values()
                .firstOrNull { consentMode -> consentMode.code == code }
                ?: DEFAULT
    }
}
