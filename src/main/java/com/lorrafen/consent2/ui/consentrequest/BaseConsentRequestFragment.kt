/*
 * Renders a consent request page from the view model's pageState LiveData into a view-bound layout
 * and forwards clicks on buttons, the toolbar and message links back to the view model. Each
 * render sets texts and visibility and rebuilds the clickable message. It then updates the scroll
 * indicators once layout is known and picks the content's vertical bias by page type. The scroll
 * listener is attached in onStart and removed in onStop, so indicators follow scrolling only while
 * the fragment is started.
 */
package com.lorrafen.consent2.ui.consentrequest

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import com.lorrafen.consent2.R
import com.lorrafen.consent2.databinding.EbConsentRequestFragmentBinding
import com.lorrafen.consent2.ui.base.BaseConsentFragment
import com.lorrafen.consent2.ui.utils.activity.showFullscreenWithSystemUi
import com.lorrafen.consent2.ui.utils.span.LinksMovementMethod
import com.lorrafen.consent2.ui.utils.span.LinksSpannableStringBuilder
import com.lorrafen.extensions.viewBinding

/**
 * Fragment displays any type of consent request page.
 */
internal abstract class BaseConsentRequestFragment :
    BaseConsentFragment<BaseConsentRequestViewModel>() {

    /**
     * Binds lazily to the view returned by onCreateView, so it is usable from onViewCreated
     * onward.
     */
    private val binding by viewBinding(EbConsentRequestFragmentBinding::bind)

    /**
     * Any scroll position change re-evaluates whether each scroll direction is still possible.
     */
    private val scrollListener = NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
        updateScrollIndicators()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container; the fragment manager attaches the returned
        // view.
        return inflater.inflate(R.layout.eb_consent_request_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Show navigation and status bars
        requireActivity().showFullscreenWithSystemUi()

        with(binding) {
            // Click to positive action button
            positiveAction.setOnClickListener {
                viewModel.positiveActionClicked()
            }

            // Click to 'back' navigation icon in toolbar
            toolbar.setNavigationOnClickListener {
                viewModel.onNavigationClick()
            }

            with(message) {
                // The message text is rebuilt from pageState on every render, so the view must not
                // restore its own saved text over it.
                isSaveEnabled = false
                // Needed so taps on link spans in the message reach their click callbacks instead
                // of being ignored.
                movementMethod = LinksMovementMethod.instance
            }
        }

        // Subscribe to page state
        viewModel.pageState.observe(viewLifecycleOwner) { pageState ->
            renderView(pageState)
        }
    }

    /**
     * Renders view in accordance with [ConsentRequestPage].
     */
    private fun renderView(pageState: ConsentRequestPage) {
        with(binding) {

            // Update title
            title.text = pageState.titleResId?.let { getString(it) } ?: ""
            title.isVisible = pageState.isTitleVisible

            // Update subtitle
            subtitle.text =
                pageState.subtitleResId?.let { getString(it) } ?: ""
            subtitle.isVisible = pageState.isSubtitleVisible

            // Update positive action button
            positiveAction.text =
                pageState.positiveActionResId?.let { getString(it) } ?: ""
            // When the toolbar is shown, it takes over navigation, so both the positive button and
            // the button bar are hidden. When it is not shown, they are visible and the toolbar is
            // gone.
            positiveAction.isGone = pageState.isNavigationBarVisible

            // Update navigation bar
            toolbar.isVisible = pageState.isNavigationBarVisible
            buttonBar.isGone = pageState.isNavigationBarVisible

            // Update message
            message.text = LinksSpannableStringBuilder(pageState.message.toCharSequence(viewModel.resourceProvider)) { link ->
                viewModel.actionClicked(link, pageState.screenName)
            }

            // Update message action
            messageAction.isVisible = pageState.isMessageActionVisible
            // Resources are resolved on each render; a null resource id leaves the action with
            // empty text.
            messageAction.text = pageState.messageActionResId?.let { getString(it) } ?: ""
            // The listener is replaced on each render rather than stacked, so one click triggers
            // one call.
            messageAction.setOnClickListener { viewModel.messageActionClicked() }

            // Update scroll indicators once the content is laid out
            if (ViewCompat.isLaidOut(scrollContent) && !scrollContent.isLayoutRequested) {
                updateScrollIndicators()
            } else {
                scrollContent.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // Removed first so the listener fires only once per render and does not
                        // pile up over repeated renders.
                        v.removeOnLayoutChangeListener(this)
                        updateScrollIndicators()
                    }
                })
            }
        }

        // Update vertical bias of content
        with(binding.popupContent) {
            val params = layoutParams as ConstraintLayout.LayoutParams
            val value = TypedValue()
            // Easy options pages use the centred bias resource; every other page type uses the
            // default one.
            val verticalBiasRes = if (pageState is ConsentRequestPage.ConsentEasyOptionsPage) {
                R.dimen.eb_consent_consentRequest_content_verticalBiasCenter
            } else {
                R.dimen.eb_consent_consentRequest_content_verticalBiasDefault
            }
            // Float dimensions cannot be read with getDimension, so the raw value is resolved
            // (following references) into a TypedValue and read as a float.
            context.resources.getValue(verticalBiasRes, value, true)
            params.verticalBias = value.float
            // Reassigning layoutParams requests a new layout so the changed bias takes effect.
            layoutParams = params
        }
    }

    private fun updateScrollIndicators() {
        with(binding) {
            // Negative direction checks scrolling up and positive checks scrolling down. For
            // example, content shorter than the viewport gives false for both, hiding both
            // indicators and the extra bottom space.
            val canScrollUp = scroll.canScrollVertically(-1)
            val canScrollDown = scroll.canScrollVertically(1)
            scrollIndicatorUp.isVisible = canScrollUp
            scrollIndicatorDown.isVisible = canScrollDown
            scrollContentBottomExtraSpace.isVisible = canScrollUp || canScrollDown
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop, so the listener is only attached while the fragment is visible.
        binding.scroll.setOnScrollChangeListener(scrollListener)
    }

    override fun onResume() {
        super.onResume()
        requireActivity().showFullscreenWithSystemUi()
    }

    override fun onStop() {
        // Stops any ongoing nested scroll so no further scroll callbacks arrive after the listener
        // is cleared.
        binding.scroll.stopNestedScroll()
        // The cast selects the NestedScrollView overload, because a bare null would match View's
        // setOnScrollChangeListener too.
        binding.scroll.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        super.onStop()
    }
}
