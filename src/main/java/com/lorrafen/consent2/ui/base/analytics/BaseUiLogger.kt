/*
 * Contract for reporting that the user clicked a link on a named screen.
 */
package com.lorrafen.consent2.ui.base.analytics

public interface BaseUiLogger {

    /**
     * Should be logged when user clicks on [url]
     *
     * @param url link clicked
     * @param screenName name of the screen the link was clicked on
     */
    public fun logUrlClicked(url: String, screenName: String)
}
