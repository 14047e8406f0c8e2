/*
 * Hosts the easy consent page. Its view model is created lazily through the injected factory
 * producer, which receives this fragment.
 */
package com.lorrafen.consent2.ui.consentrequest.easy

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.lorrafen.consent2.ui.consentrequest.BaseConsentRequestFragment

internal class ConsentEasyFragment(
    viewModelFactoryProducer: (Fragment) -> ViewModelProvider.Factory
) : BaseConsentRequestFragment() {

    override val viewModel: ConsentEasyViewModel by viewModels { viewModelFactoryProducer(this) }
}
