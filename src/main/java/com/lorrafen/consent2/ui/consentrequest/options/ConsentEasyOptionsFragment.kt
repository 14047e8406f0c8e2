/*
 * Hosts the easy-options consent request screen, taking its view model factory from a producer
 * function called with this fragment.
 */
package com.lorrafen.consent2.ui.consentrequest.options

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider

import com.lorrafen.consent2.ui.consentrequest.BaseConsentRequestFragment

internal class ConsentEasyOptionsFragment(
    viewModelFactoryProducer: (Fragment) -> ViewModelProvider.Factory
) : BaseConsentRequestFragment() {

    /**
     * viewModels evaluates the producer lazily on first access, scoping the view model to this
     * fragment.
     */
    override val viewModel: ConsentEasyOptionsViewModel by viewModels { viewModelFactoryProducer(this) }

}
