/*
 * Builds ConsentViewModel for a ViewModelProvider, taking the navigator, consent manager and
 * resource provider from the Consent instance and passing through the open mode and AdPrefsCache
 * given to the factory.
 */
package com.lorrafen.consent2.ui.consent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.lorrafen.consent2.Consent
import com.lorrafen.consent2.ui.adpreferences.common.AdPrefsCache

internal class ConsentViewModelFactory(
    private val consent: Consent,
    private val openMode: ConsentOpenMode,
    private val adPrefsCache: AdPrefsCache
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This accepts ConsentViewModel and any supertype of it, including ViewModel itself; every
        // other class reaches the exception below.
        if (modelClass.isAssignableFrom(ConsentViewModel::class.java)) {
            // The cast matches the check above, since T is ConsentViewModel or one of its
            // supertypes.
            @Suppress("UNCHECKED_CAST")
            return ConsentViewModel(
                navigator = consent.consentNavigatorExt,
                openMode = openMode,
                consentManager = consent.consentManager,
                resourceProvider = consent.resourceProvider,
                adPrefsCache = adPrefsCache
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
