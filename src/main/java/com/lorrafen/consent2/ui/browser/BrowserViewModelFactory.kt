/*
 * Builds BrowserViewModel instances for ViewModelProvider, passing on the url, title, navigator
 * and resource provider it was constructed with, and throws IllegalArgumentException for any class
 * that cannot hold a BrowserViewModel.
 */
package com.lorrafen.consent2.ui.browser

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.lorrafen.consent2.ui.browser.navigation.BrowserNavigator
import com.lorrafen.consent2.ui.utils.resources.ResourceProvider

internal class BrowserViewModelFactory(
    private val url: String,
    private val screenTitle: String,
    private val navigator: BrowserNavigator,
    private val resourceProvider: ResourceProvider
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes such as ViewModel itself, and this check is
        // what keeps the unchecked cast below from failing.
        if (modelClass.isAssignableFrom(BrowserViewModel::class.java)) {
            return BrowserViewModel(
                url = url,
                screenTitle = screenTitle,
                navigator = navigator,
                resourceProvider = resourceProvider
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
