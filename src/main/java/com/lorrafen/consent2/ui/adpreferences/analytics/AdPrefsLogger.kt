/*
 * Contract for reporting the user's actions on the ad preferences screens: select-all on the
 * purposes and partners lists, accept all, save and exit, and opening a purpose's details.
 */
package com.lorrafen.consent2.ui.adpreferences.analytics

import com.lorrafen.consent2.ui.base.analytics.BaseUiLogger

internal interface AdPrefsLogger : BaseUiLogger {

    /**
     * Should be logged when user toggles select-all of the purposes list.
     *
     * @param newValue value set to every purpose
     * @param oldValue selection state before the toggle, null when partial
     */
    fun logSelectAllPurposes(newValue: Boolean, oldValue: Boolean?)

    /**
     * Should be logged when user toggles select-all of the partners list.
     *
     * @param newValue value set to every partner
     * @param oldValue selection state before the toggle, null when partial
     */
    fun logSelectAllPartners(newValue: Boolean, oldValue: Boolean?)

    /**
     * Should be logged when user accepts all and exits, with the purposes selection state.
     */
    fun logAcceptAll(state: Boolean?)

    /**
     * Should be logged when user saves the selection and exits, with the purposes selection state.
     */
    fun logSaveAndExit(state: Boolean?)

    /**
     * Should be logged when user opens the details of a purpose.
     */
    fun logLearnMore()
}
