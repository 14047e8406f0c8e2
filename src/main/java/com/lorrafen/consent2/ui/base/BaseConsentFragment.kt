/*
 * Base fragment for consent screens that passes back presses and resume to its view model, and the
 * view model's resume hook unlocks navigation.
 */
package com.lorrafen.consent2.ui.base

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.lorrafen.consent2.R
import com.lorrafen.extensions.resolveBooleanAttribute

internal abstract class BaseConsentFragment<ViewModelT : BaseConsentViewModel<*>> : Fragment {

    constructor() : super()
    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

    abstract val viewModel: ViewModelT

    protected val darkTheme: Boolean
        get() = requireActivity().resolveBooleanAttribute(R.attr.eb_consent_darkTheme, false)

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The callback is tied to the view lifecycle, so it is removed with the view. It is
        // registered enabled, so the device back key goes to the view model before the back stack.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, true) {
            viewModel.onBackPressed()
        }
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        viewModel.onFragmentResumed()
    }
}
