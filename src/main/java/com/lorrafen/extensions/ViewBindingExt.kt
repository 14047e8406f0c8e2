/*
 * Fragment extension that returns a ViewBindingPropertyDelegate for use with by. The factory
 * builds the binding from the fragment's root view, and the optional onCleanup receives the
 * binding when that view is destroyed.
 */
package com.lorrafen.extensions

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

internal const val TAG = "[ViewBindingPropertyDelegate]"

/**
 * Creates an property delegate to access Fragment's ViewBinding
 *
 * Getter of this property:
 * - is only usable from Fragment when it's view lifecycle is at least INITIALIZED
 * - creates ViewBinding instance upon first get operation and caches it
 * - clears cached reference on view lifecycle destroy
 */
fun <T : ViewBinding> Fragment.viewBinding(
    bindingViewFactory: (View) -> T,
    onCleanup: (T.() -> Unit)? = null
): ViewBindingPropertyDelegate<T> {
    return ViewBindingPropertyDelegate(this, bindingViewFactory, onCleanup)
}
