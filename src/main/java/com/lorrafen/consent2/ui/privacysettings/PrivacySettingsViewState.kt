/*
 * Models the three display states of the privacy screen; each state sets whether the web view and
 * the progress bar are shown, and Error hides both while carrying its texts.
 */
package com.lorrafen.consent2.ui.privacysettings

sealed class PrivacySettingsViewState(val isWebViewVisible: Boolean, val isProgressBarVisible: Boolean) {

    object PageLoaded : PrivacySettingsViewState(true, false)
    object PageLoading : PrivacySettingsViewState(false, true)
    data class Error(val errorTitle: String, val errorMessage: String) :
        PrivacySettingsViewState(false, false)
}
