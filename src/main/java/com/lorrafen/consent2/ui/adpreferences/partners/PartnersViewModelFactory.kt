/*
 * Builds PartnersViewModel from the navigator, resource provider, logger and cache it holds, so
 * that a ViewModelProvider can create that view model with those dependencies.
 */
package com.lorrafen.consent2.ui.adpreferences.partners

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lorrafen.consent2.ui.adpreferences.analytics.AdPrefsLogger
import com.lorrafen.consent2.ui.adpreferences.common.AdPrefsCache
import com.lorrafen.consent2.ui.adpreferences.navigation.AdPrefsNavigator
import com.lorrafen.consent2.ui.utils.resources.ResourceProvider

/**
 * PartnersFragment view model factory.
 */
internal class PartnersViewModelFactory(
    private val navigator: AdPrefsNavigator,
    private val resourceProvider: ResourceProvider,
    private val logger: AdPrefsLogger,
    private val adPrefsCache: AdPrefsCache
) : ViewModelProvider.Factory {
    /**
     * Accepts any requested class that PartnersViewModel is assignable to, meaning itself or a
     * supertype, and returns a new instance on each call; any other class throws
     * IllegalArgumentException.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(PartnersViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return PartnersViewModel(
                navigator,
                resourceProvider,
                logger,
                adPrefsCache
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
