/*
 * Builds the privacy settings view model: it turns the consent host and the open mode into the
 * setup page address and hands that address to the model together with the injected collaborators.
 * Only class requests that PrivacySettingsViewModel can satisfy are accepted. Each call computes
 * the address again and returns a new instance.
 */
package com.lorrafen.consent2.ui.privacysettings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lorrafen.consent2.ConsentManager
import com.lorrafen.consent2.applies.AppliesProvider
import com.lorrafen.consent2.ui.base.navigation.PrivacySettingsFragmentOpenMode
import com.lorrafen.consent2.ui.privacysettings.analytics.PrivacySettingsLogger
import com.lorrafen.consent2.ui.privacysettings.deleteuserdata.ApplicationCleanupManager
import com.lorrafen.consent2.ui.privacysettings.navigation.PrivacySettingsNavigator
import com.lorrafen.consent2.ui.utils.resources.ResourceProvider
import com.lorrafen.consent2.utils.ConsentHostUtils
import com.lorrafen.identification.IdentificationApi
import com.lorrafen.web.utils.DeviceInfo
import okhttp3.HttpUrl.Companion.toHttpUrl

internal class PrivacySettingsViewModelFactory(
    private val context: Context,
    private val identification: IdentificationApi,
    private val consentManager: ConsentManager,
    private val openSupportAction: () -> Unit,
    private val navigator: PrivacySettingsNavigator,
    private val logger: PrivacySettingsLogger,
    private val appliesProvider: AppliesProvider,
    private val resourceProvider: ResourceProvider,
    private val applicationCleanupManager: ApplicationCleanupManager,
    private val deviceInfo: DeviceInfo,
    private val openMode: PrivacySettingsFragmentOpenMode
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom accepts PrivacySettingsViewModel itself or any of its supertypes, such
        // as ViewModel, so the unchecked cast below cannot return an unrelated type; any other
        // class throws.
        if (!modelClass.isAssignableFrom(PrivacySettingsViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }

        val url = "${ConsentHostUtils.getHostUrl(context)}/setup${getUrlTail(openMode)}"
            .toHttpUrl()
            .toString()

        // The arguments are positional, so they must follow the view model constructor's parameter
        // order, not the order of this class's fields.
        return PrivacySettingsViewModel(
            url,
            identification,
            consentManager,
            appliesProvider,
            openSupportAction,
            logger,
            resourceProvider,
            applicationCleanupManager,
            deviceInfo,
            navigator
        ) as T
    }

    private fun getUrlTail(openMode: PrivacySettingsFragmentOpenMode): String {
        // This when is an expression over an enum and has no else branch, so adding a new open
        // mode will not compile until the mode is mapped here.
        return when (openMode) {
            PrivacySettingsFragmentOpenMode.DEFAULT -> ""
            PrivacySettingsFragmentOpenMode.NEW_LINK -> "#preferences"
        }
    }
}
