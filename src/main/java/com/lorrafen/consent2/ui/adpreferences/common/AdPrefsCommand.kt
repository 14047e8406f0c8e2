/*
 * A sealed set of dialog commands for the ad preferences screen. Each case is a singleton object
 * with no state, so a when over AdPrefsCommand can be exhaustive.
 */
package com.lorrafen.consent2.ui.adpreferences.common

internal sealed class AdPrefsCommand {
    /**
     * Command to show dialog on close if selection was changed.
     */
    object ShowCloseDialog : AdPrefsCommand()

    /**
     * Command to show dialog if disabling Firebase analytics requires a restart.
     */
    object ShowAnalyticsChangedDialog : AdPrefsCommand()

    /**
     * Command to show dialog when there is no internet connection.
     */
    object ShowNoInternetDialog : AdPrefsCommand()

}
