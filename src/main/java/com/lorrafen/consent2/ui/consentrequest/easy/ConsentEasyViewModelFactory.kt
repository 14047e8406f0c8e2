/*
 * Builds the easy consent view model. It passes the navigator, consent manager, logger and
 * resource provider together with a SavedStateHandle from the owner's registry, which is where the
 * ads-page-shown flag is kept.
 */
package com.lorrafen.consent2.ui.consentrequest.easy

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.lorrafen.consent2.ConsentManager
import com.lorrafen.consent2.ui.consentrequest.analytics.ConsentRequestLogger
import com.lorrafen.consent2.ui.consentrequest.navigation.ConsentRequestNavigator
import com.lorrafen.consent2.ui.utils.resources.ResourceProvider

internal class ConsentEasyViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val navigator: ConsentRequestNavigator,
    private val consentManager: ConsentManager,
    private val consentLogger: ConsentRequestLogger,
    private val resourceProvider: ResourceProvider
) : AbstractSavedStateViewModelFactory(owner, null) {

    /**
     * ViewModelProvider calls this with one handle per key. A request for any class that
     * ConsentEasyViewModel cannot be assigned to throws IllegalArgumentException, so the unchecked
     * cast to T holds for every value returned.
     */
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        @Suppress("UNCHECKED_CAST")
        return when {
            modelClass.isAssignableFrom(ConsentEasyViewModel::class.java) -> {
                ConsentEasyViewModel(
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
