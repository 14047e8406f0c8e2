/*
 * Enumerates the distinct modes the consent UI can be opened in; the entries carry no data or
 * behaviour.
 */
package com.lorrafen.consent2.ui.consent

enum class ConsentOpenMode {
    NORMAL,

    UPDATE,

    /**
     * Open privacy settings screen.
     */
    PRIVACY_SETTINGS,

    PRIVACY_SETTINGS_NEW_LINK,

    TERMS,

    PRIVACY_POLICY,

    /**
     * Open ad preferences screen
     */
    AD_PREFS
}
