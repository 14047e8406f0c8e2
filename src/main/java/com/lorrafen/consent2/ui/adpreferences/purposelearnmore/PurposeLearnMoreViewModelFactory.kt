/*
 * Creates PurposeLearnMoreViewModel for the ViewModelProvider, passing in the purpose, resources,
 * cache and navigator that it holds.
 */
package com.lorrafen.consent2.ui.adpreferences.purposelearnmore

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lorrafen.consent2.agreement.gdpr.vendorlist.PurposeData
import com.lorrafen.consent2.ui.adpreferences.common.AdPrefsCache
import com.lorrafen.consent2.ui.adpreferences.navigation.AdPrefsNavigator
import com.lorrafen.consent2.ui.utils.resources.ResourceProvider

internal class PurposeLearnMoreViewModelFactory(
    private val navigator: AdPrefsNavigator,
    private val resourceProvider: ResourceProvider,
    private val purposeData: PurposeData,
    private val adPrefsCache: AdPrefsCache
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype request such as ViewModel itself; any class
        // that is not a supertype of PurposeLearnMoreViewModel gets IllegalArgumentException. The
        // cast to T is unchecked because of type erasure.
        if (modelClass.isAssignableFrom(PurposeLearnMoreViewModel::class.java)) {
            return PurposeLearnMoreViewModel(
                purposeData,
                resourceProvider,
                adPrefsCache,
                navigator
            ) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
