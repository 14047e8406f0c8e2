/*
 * Hosts the ads consent request screen, taking its UI from the base request fragment and supplying
 * only the view model.
 */
package com.lorrafen.consent2.ui.consentrequest.ads

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider

import com.lorrafen.consent2.ui.consentrequest.BaseConsentRequestFragment

internal class ConsentAdsFragment(
    viewModelFactoryProducer: (Fragment) -> ViewModelProvider.Factory
) : BaseConsentRequestFragment() {

    /**
     * The factory is built on first access of viewModel, with this fragment passed to the
     * producer.
     */
    override val viewModel: ConsentAdsViewModel by viewModels { viewModelFactoryProducer(this) }
}
