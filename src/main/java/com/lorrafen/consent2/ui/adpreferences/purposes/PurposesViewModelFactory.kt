/*
 * Builds PurposesViewModel through the saved-state factory, so each instance gets the
 * SavedStateHandle of its owner along with the dependencies passed in at construction. Every model
 * this factory creates receives the same consent manager, cache, navigator and other
 * collaborators.
 */
package com.lorrafen.consent2.ui.adpreferences.purposes

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.lorrafen.consent2.ConsentManager
import com.lorrafen.consent2.lat.LatProvider
import com.lorrafen.consent2.ui.adpreferences.analytics.AdPrefsLogger
import com.lorrafen.consent2.ui.adpreferences.common.AdPrefsCache
import com.lorrafen.consent2.ui.adpreferences.navigation.AdPrefsNavigator
import com.lorrafen.consent2.ui.base.navigation.AdPrefsOpenMode
import com.lorrafen.consent2.ui.utils.resources.ResourceProvider

/**
 * Passing null as the default arguments means a fresh handle starts empty until state is restored.
 */
internal class PurposesViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val consentManager: ConsentManager,
    private val latProvider: LatProvider,
    private val navigator: AdPrefsNavigator,
    private val resourceProvider: ResourceProvider,
    private val uiConfig: PurposesUiConfig,
    private val logger: AdPrefsLogger,
    private val adPrefsCache: AdPrefsCache,
    private val openMode: AdPrefsOpenMode
) : AbstractSavedStateViewModelFactory(owner, null) {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        // A requested class that a PurposesViewModel cannot be assigned to fails with
        // IllegalArgumentException, and this check is what lets the unchecked cast below hold.
        require(modelClass.isAssignableFrom(PurposesViewModel::class.java)) { "Unknown ViewModel class" }
        return PurposesViewModel(
            consentManager = consentManager,
            latProvider = latProvider,
            navigator = navigator,
            resourceProvider = resourceProvider,
            uiConfig = uiConfig,
            logger = logger,
            savedStateHandle = handle,
            adPrefsCache = adPrefsCache,
            adPrefsOpenMode = openMode
        ) as T
    }

}
