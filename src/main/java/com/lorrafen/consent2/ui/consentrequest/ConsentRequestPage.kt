/*
 * Describes each consent request screen as a fixed set of texts and visibility flags, which the
 * request view models publish as page state. Each page combines a message, built from a template
 * resource with placeholders, with optional title, subtitle, message-action and positive-action
 * resources and a screen name. Link placeholders tie parts of the message to URL or screen
 * actions. A dynamic placeholder is filled from the page's params when the message is formatted.
 */
package com.lorrafen.consent2.ui.consentrequest

import androidx.annotation.StringRes
import com.lorrafen.consent2.R
import com.lorrafen.consent2.ui.base.navigation.LinkAction
import com.lorrafen.consent2.ui.utils.resources.Placeholder
import com.lorrafen.consent2.ui.utils.resources.PlaceholderString
import com.lorrafen.consent2.ui.utils.resources.PlaceholderStringImpl

/**
 * A null resource id means that element is absent, and the visibility getters look only at that
 * id, so setting an id is enough to show the element.
 */
internal sealed class ConsentRequestPage(
    val message: PlaceholderString,
    @StringRes val titleResId: Int?,
    @StringRes val subtitleResId: Int?,
    @StringRes val messageActionResId: Int?,
    @StringRes val positiveActionResId: Int?,
    val screenName: String,
    val isNavigationBarVisible: Boolean = false
) {
    val isTitleVisible get() = titleResId != null
    val isSubtitleVisible get() = subtitleResId != null
    val isMessageActionVisible get() = messageActionResId != null

    /**
     * The terms page has three links in the order given, and the last one opens the options screen
     * instead of a URL. It has a title and an accept action, no subtitle or message action, and no
     * navigation bar.
     */
    object ConsentEasyPage : ConsentRequestPage(
        message = PlaceholderStringImpl(
            R.string.eb_consent_terms_message,
            Placeholder.Link(
                id = R.string.eb_consent_terms_message_1,
                linkAction = LinkAction.UrlAction.open_terms_url.action
            ),
            Placeholder.Link(
                id = R.string.eb_consent_terms_message_2,
                linkAction = LinkAction.UrlAction.open_privacy_url.action
            ),
            Placeholder.Link(
                id = R.string.eb_consent_terms_message_3,
                linkAction = LinkAction.ScreenAction.open_option_screen.action
            )
        ),
        titleResId = R.string.eb_consent_terms_title,
        subtitleResId = null,
        messageActionResId = null,
        positiveActionResId = R.string.eb_consent_action_accept,
        screenName = "terms"
    )

    /**
     * The options variant shows a subtitle instead of a title and has no positive action. It is
     * the only page here that shows the navigation bar.
     */
    object ConsentEasyOptionsPage : ConsentRequestPage(
        message = PlaceholderStringImpl(
            R.string.eb_consent_terms_options_message,
            Placeholder.Link(
                id = R.string.eb_consent_terms_message_1,
                linkAction = LinkAction.UrlAction.open_terms_url.action
            ),
            Placeholder.Link(
                id = R.string.eb_consent_terms_message_2,
                linkAction = LinkAction.UrlAction.open_privacy_url.action
            ),
            Placeholder.Link(
                id = R.string.eb_consent_terms_message_4,
                linkAction = LinkAction.UrlAction.open_privacy_url.action
            )
        ),
        titleResId = null,
        subtitleResId = R.string.eb_consent_terms_options_title,
        messageActionResId = null,
        positiveActionResId = null,
        screenName = "terms_options",
        isNavigationBarVisible = true
    )

    /**
     * This is a data class because its message depends on params, so two instances with equal
     * params compare equal. The dynamic placeholder reads params[0] each time it is generated, so
     * params must hold at least one element by then. A message action resource is set, so the
     * see-more action is visible.
     */
    data class ConsentAdsPage(
        val params: List<String> = emptyList()
    ) : ConsentRequestPage(
        message = PlaceholderStringImpl(
            R.string.eb_consent_tcf_ads_message,
            Placeholder.Link(
                id = R.string.eb_consent_tcf_ads_message_1,
                linkAction = LinkAction.UrlAction.open_ads_privacy_url.action
            ),
            Placeholder.Dynamic(
                placeholderGenerator = { params[0] }
            ),
            Placeholder.Link(
                id = R.string.eb_consent_tcf_ads_message_3,
                linkAction = LinkAction.ScreenAction.open_leg_int.action
            )
        ),
        titleResId = R.string.eb_consent_ads_title,
        subtitleResId = null,
        positiveActionResId = R.string.eb_consent_action_accept,
        messageActionResId = R.string.eb_consent_ads_see_more,
        screenName = "ads"
    )
}
