/*
 * Creates a Fragment's view binding lazily, caches it, and clears it whenever the fragment's view
 * lifecycle is destroyed. Clearing is driven by an observer on the fragment lifecycle that then
 * observes each view lifecycle owner; creation is driven by getValue.
 */
package com.lorrafen.extensions

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ViewBindingPropertyDelegate<T: ViewBinding>(
    screen: Fragment,
    private val bindingViewFactory: (View) -> T,
    private val onCleanup: ((T) -> Unit)? = null
) : ReadOnlyProperty<Fragment, T> {

    /**
     * Holds the binding for the current view only. It is null before the first access and after
     * each view destroy.
     */
    private var viewBinding: T? = null

    init {
        screen.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                // The LiveData emits a new owner each time the fragment recreates its view, so
                // each view instance gets its own destroy observer.
                screen.viewLifecycleOwnerLiveData.observe(screen) { viewLifecycleOwner ->
                    viewLifecycleOwner.lifecycle.addObserver(object: DefaultLifecycleObserver {
                        override fun onDestroy(owner: LifecycleOwner) {
                            viewLifecycleOwner.lifecycle.removeObserver(this)
                            // onCleanup runs only if a binding was actually created for this view.
                            viewBinding?.let { onCleanup?.invoke(it) }
                            viewBinding = null
                        }
                    })
                }
            }

            override fun onDestroy(owner: LifecycleOwner) {
                screen.lifecycle.removeObserver(this)
            }
        })
    }

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        viewBinding?.let { return it }

        val lifecycle = thisRef.viewLifecycleOwner.lifecycle
        val currentState = lifecycle.currentState
        // Throws IllegalStateException when the view lifecycle is below INITIALIZED.
        check(currentState.isAtLeast(Lifecycle.State.INITIALIZED)) {
            "$TAG can't access ${ViewBinding::class.simpleName}. View lifecycle is ${currentState}!"
        }

        val binding = bindingViewFactory(thisRef.requireView())
        viewBinding = binding

        return binding
    }
}
