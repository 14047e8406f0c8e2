/*
 * Models what a link in consent text can trigger: ScreenAction objects open another screen, and
 * UrlAction objects carry a title resource and a web address. fromAction resolves a scheme link by
 * the object's class name. fromUrl resolves a plain address by exact match. Both return null when
 * nothing matches.
 */
package com.lorrafen.consent2.ui.base.navigation

import androidx.annotation.StringRes
import com.lorrafen.consent2.R
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.log.BaseLog
import java.util.logging.Level

internal sealed class LinkAction {

    internal sealed class ScreenAction : LinkAction() {
        object open_leg_int : ScreenAction()
        object open_option_screen : ScreenAction()
    }

    internal sealed class UrlAction(@StringRes val titleResId: Int, val url: String) : LinkAction() {
        object open_terms_url : UrlAction(titleResId = R.string.eb_consent_terms, url = "https://publisher.example/terms-and-conditions")
        object open_privacy_url : UrlAction(titleResId = R.string.eb_consent_privacy_policy, url = "https://publisher.example/privacy")
        object open_ads_privacy_url : UrlAction(titleResId = R.string.eb_consent_privacy_policy, url = "https://publisher.example/privacy")
        object open_opt_out_privacy_url : UrlAction(titleResId = R.string.eb_consent_privacy_policy, url = "https://publisher.example/privacy")
        object open_tcf_url : UrlAction(titleResId = R.string.eb_consent_ads_pref_iab_partners, url = "https://iabeurope.eu/tcf-2-0/")
        object open_agap_policy : UrlAction(titleResId = R.string.eb_consent_privacy_policy, url = "https://policies.google.com/technologies/cookies?hl=en-US")
    }

    /**
     * This is the simple class name of the object, for example open_terms_url, so renaming an
     * object changes which link text it answers to.
     */
    val action: String
        get() = this::class.java.simpleName

    companion object {
        private const val actionScheme: String = "action://"
        fun fromAction(action: String?): LinkAction? {

            // replace removes every occurrence of actionScheme, not only a leading one, so
            // actionScheme followed by open_tcf_url becomes open_tcf_url and matches. A null
            // action falls through to the else branch.
            return when (action?.replace(actionScheme, "")) {
                UrlAction.open_terms_url.action -> UrlAction.open_terms_url
                UrlAction.open_privacy_url.action -> UrlAction.open_privacy_url
                UrlAction.open_ads_privacy_url.action -> UrlAction.open_ads_privacy_url
                UrlAction.open_tcf_url.action -> UrlAction.open_tcf_url
                UrlAction.open_agap_policy.action -> UrlAction.open_agap_policy

                ScreenAction.open_leg_int.action -> ScreenAction.open_leg_int
                ScreenAction.open_option_screen.action -> ScreenAction.open_option_screen

                else -> {
                    // An unmatched action is logged at CONFIG level only when consent logging is
                    // enabled, and then null is returned.
                    val log: BaseLog = ConsentLog
                    if (log.isEnabled) {
                        log.logger.log(Level.CONFIG, "$LINK_ACTION_TAG action=$action should be implemented")
                    }
                    null
                }
            }
        }

        fun fromUrl(url: String?): UrlAction? {
            // Several objects share one address, and when takes the first branch that matches, so
            // that shared address always resolves to open_privacy_url.
            return when (url) {
                UrlAction.open_privacy_url.url -> UrlAction.open_privacy_url
                UrlAction.open_terms_url.url -> UrlAction.open_terms_url
                UrlAction.open_ads_privacy_url.url -> UrlAction.open_ads_privacy_url
                UrlAction.open_opt_out_privacy_url.url -> UrlAction.open_opt_out_privacy_url
                UrlAction.open_tcf_url.url -> UrlAction.open_tcf_url
                else -> {
                    null
                }
            }
        }
    }
}
