/*
 * Builds the ads consent screen's view model. It passes in the navigator, consent manager, logger
 * and resource provider held here, plus a SavedStateHandle tied to the owner's saved state
 * registry so the model's state can outlive recreation.
 */
package com.lorrafen.consent2.ui.consentrequest.ads

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.lorrafen.consent2.ConsentManager
import com.lorrafen.consent2.ui.consentrequest.analytics.ConsentRequestLogger
import com.lorrafen.consent2.ui.consentrequest.navigation.ConsentRequestNavigator
import com.lorrafen.consent2.ui.utils.resources.ResourceProvider

internal class ConsentAdsViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val navigator: ConsentRequestNavigator,
    private val consentManager: ConsentManager,
    private val consentLogger: ConsentRequestLogger,
    private val resourceProvider: ResourceProvider
) : AbstractSavedStateViewModelFactory(owner, null) {

    /**
     * ViewModelProvider calls this with one handle per key. Any class that ConsentAdsViewModel
     * cannot be assigned to is rejected with IllegalArgumentException, so the cast to T holds for
     * every value returned.
     */
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        @Suppress("UNCHECKED_CAST")
        return when {
            modelClass.isAssignableFrom(ConsentAdsViewModel::class.java) -> {
                ConsentAdsViewModel(
                    navigator,
                    consentManager,
                    consentLogger,
                    resourceProvider,
                    handle
                )
            }
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        } as T
    }
}
