/*
 * Creates ConsentEasyOptionsViewModel with a SavedStateHandle bound to the owner's saved state
 * registry, handing over the injected navigator, consent manager, logger and resource provider.
 * Passing null default arguments means the handle holds only restored state.
 */
package com.lorrafen.consent2.ui.consentrequest.options

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

import com.lorrafen.consent2.ConsentManager
import com.lorrafen.consent2.ui.consentrequest.analytics.ConsentRequestLogger
import com.lorrafen.consent2.ui.consentrequest.navigation.ConsentRequestNavigator
import com.lorrafen.consent2.ui.utils.resources.ResourceProvider

internal class ConsentEasyOptionsViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val navigator: ConsentRequestNavigator,
    private val consentManager: ConsentManager,
    private val consentLogger: ConsentRequestLogger,
    private val resourceProvider: ResourceProvider
) : AbstractSavedStateViewModelFactory(owner, null) {

    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // Only classes assignable from ConsentEasyOptionsViewModel pass, for example the class
        // itself or ViewModel; any other requested class throws.
        if (!modelClass.isAssignableFrom(ConsentEasyOptionsViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        // The unchecked cast holds because the check above ensures T is a supertype of the created
        // instance.
        return ConsentEasyOptionsViewModel(navigator, consentManager, consentLogger, resourceProvider, handle) as T
    }
}
