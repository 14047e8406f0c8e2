/*
 * Keeps its own stack of opened fragment classes in step with the Navigator. Each open method
 * pushes a screen class and then hands an OpenFragment command to the navigator, while back,
 * closeCurrentFragment and closeGroup pop entries and send CloseFragment. After every command, the
 * class on top of the stack is mapped to an impression call on ConsentNavigationLogger. When there
 * is nothing left to go back to, or a closed group owned the whole stack, Unit is emitted on
 * readyToFinish so the host can finish.
 */
package com.lorrafen.consent2.ui.consent.navigation

import android.content.Intent

import androidx.fragment.app.Fragment

import com.lorrafen.consent2.agreement.gdpr.vendorlist.PurposeData
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.consent2.ui.adpreferences.partners.PartnersFragment
import com.lorrafen.consent2.ui.adpreferences.purposelearnmore.PurposeLearnMoreFragment
import com.lorrafen.consent2.ui.adpreferences.purposes.PurposesFragment
import com.lorrafen.consent2.ui.base.navigation.AdPrefsOpenMode
import com.lorrafen.consent2.ui.base.navigation.NavigationCommand
import com.lorrafen.consent2.ui.base.navigation.Navigator
import com.lorrafen.consent2.ui.base.navigation.PrivacySettingsFragmentOpenMode
import com.lorrafen.consent2.ui.browser.BrowserFragment
import com.lorrafen.consent2.ui.consentrequest.ConsentRequestPage
import com.lorrafen.consent2.ui.consentrequest.ads.ConsentAdsFragment
import com.lorrafen.consent2.ui.consentrequest.easy.ConsentEasyFragment
import com.lorrafen.consent2.ui.consentrequest.options.ConsentEasyOptionsFragment
import com.lorrafen.consent2.ui.privacysettings.PrivacySettingsFragment
import com.lorrafen.log.BaseLog

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import java.util.ArrayDeque
import java.util.logging.Level

import kotlin.reflect.KClass

/**
 * Control fragment stack. Adds logic for replacing consent fragments and
 * detecting when fragment stack is empty.
 */
internal class ConsentNavigatorImpl(
    private val navigator: Navigator,
    private val logger: ConsentNavigationLogger
) : ConsentNavigatorExt {

    /**
     * The top of the stack is the head of the deque, since push, pop and peek all work on the
     * front. Each entry pairs a fragment class with params, and every open method here sets params
     * to null.
     */
    private val backStack = ArrayDeque<Pair<KClass<out Fragment>, Any?>>()
    /**
     * PublishSubject delivers only to observers that are subscribed at the moment of onNext, so
     * the host must subscribe before back or closeGroup can signal.
     */
    private val readyToFinish: Subject<Unit> = PublishSubject.create()

    override fun isReadyToFinish(): Subject<Unit> = readyToFinish

    override fun openConsentRequestPage(page: ConsentRequestPage) {
        val screen = when (page) {
            is ConsentRequestPage.ConsentAdsPage -> ConsentAdsFragment::class
            ConsentRequestPage.ConsentEasyOptionsPage -> ConsentEasyOptionsFragment::class
            ConsentRequestPage.ConsentEasyPage -> ConsentEasyFragment::class
        }
        val command = NavigationCommand.OpenFragment(screen = screen)

        // The screen is pushed before applyCommand so that the impression logged after navigation
        // belongs to this new page.
        backStack.push(command.screen to null)

        applyCommand(command)
    }

    override fun openPrivacySettingsFragment(mode: PrivacySettingsFragmentOpenMode) {
        val command = NavigationCommand.OpenFragment(
            screen = PrivacySettingsFragment::class,
            arguments = PrivacySettingsFragment.createArguments(mode)
        )

        backStack.push(command.screen to null)

        applyCommand(command)
    }

    override fun openBrowserFragment(title: String, url: String) {
        val command = NavigationCommand.OpenFragment(
            screen = BrowserFragment::class,
            arguments = BrowserFragment.createArguments(url, title)
        )

        backStack.push(command.screen to null)

        applyCommand(command)
    }

    override fun openAdvertisingPreferencesFragment(mode: AdPrefsOpenMode) {
        val command = NavigationCommand.OpenFragment(
            screen = PurposesFragment::class,
            arguments = PurposesFragment.createArguments(mode)
        )

        backStack.push(command.screen to null)

        applyCommand(command)
    }

    override fun openPartnersFragment() {
        val command = NavigationCommand.OpenFragment(PartnersFragment::class)

        backStack.push(command.screen to null)

        applyCommand(command)
    }

    override fun openPurposeLearnMore(purposeData: PurposeData) {
        val command = NavigationCommand.OpenFragment(
            screen = PurposeLearnMoreFragment::class,
            arguments = PurposeLearnMoreFragment.createArguments(purposeData)
        )

        backStack.push(command.screen to null)

        applyCommand(command)
    }

    override fun clear() {
        backStack.clear()
    }

    override fun closeCurrentFragment() {
        // ArrayDeque.pop throws NoSuchElementException on an empty stack, so this needs at least
        // one open screen. Unlike back, it never emits readyToFinish.
        backStack.pop()

        applyCommand(NavigationCommand.CloseFragment)
    }

    override fun closeGroup(closeGroup: ConsentNavigatorGroup) {
        // A class with no group maps to null, which never equals closeGroup, so a
        // PurposeLearnMoreFragment entry counts as another group. An empty stack makes this false.
        val hasOtherGroups = backStack.any { it.first.getConsentGroup() != closeGroup }
        if (hasOtherGroups) {
            // pop only the screens of the closed group lying on top of the stack
            while (backStack.isNotEmpty()) {
                // Example: for a stack, top to bottom, of [Browser, Browser, PrivacySettings] and
                // closeGroup(BROWSER), back runs twice, each time sending CloseFragment, and the
                // loop then stops at PRIVACY_SETTINGS.
                val peek = backStack.peek()?.first?.getConsentGroup()
                if (peek == closeGroup) {
                    if (!back()) {
                        break
                    }
                } else {
                    break
                }
            }
            return
        }

        // Every entry belongs to closeGroup, so the stack is dropped without any CloseFragment
        // command and the host is told to finish.
        backStack.clear()
        readyToFinish.onNext(Unit)
    }

    override fun back(): Boolean {
        // The last screen is always kept, because with one entry or none nothing is popped or
        // closed. For example, [Purposes, Ads] pops Purposes and logs Ads again, while [Ads] emits
        // readyToFinish and returns false.
        return if (backStack.size > 1) {
            backStack.pop()
            applyCommand(NavigationCommand.CloseFragment)
            true
        } else {
            readyToFinish.onNext(Unit)
            false
        }
    }

    override fun openActivity(intent: Intent) {
        val command = NavigationCommand.OpenActivity(intent)

        applyCommand(command)
    }

    private fun applyCommand(command: NavigationCommand) {
        navigator.applyCommand(command)

        // Logs whatever is now on top. Closing a screen therefore re-logs the one revealed beneath
        // it, and openActivity, which pushes nothing, re-logs the current top.
        backStack.peek()?.let { (fragmentKClass, params) ->
            logImpression(fragmentKClass, params)
        }
    }

    private fun <T : Fragment> logImpression(klass: KClass<T>, params: Any?) {
        // Matches by KClass equality and ignores params. PrivacySettings and Browser produce no
        // event, and any other class only writes a warning when ConsentLog is enabled.
        when (klass) {
            ConsentEasyFragment::class -> logger.logEasyPageImpression()

            ConsentEasyOptionsFragment::class -> logger.logEasyOptionsPageImpression()

            ConsentAdsFragment::class -> logger.logAdsPageImpression()

            PrivacySettingsFragment::class,
            BrowserFragment::class -> {
                //no loggable impression
            }

            PurposesFragment::class -> logger.logAdsPrefsImpression()

            PartnersFragment::class -> logger.logPartnersImpression()

            PurposeLearnMoreFragment::class -> logger.logPurposeLearnMoreImpression()

            else -> {
                val log: BaseLog = ConsentLog
                if (log.isEnabled) {
                    log.logger.log(Level.WARNING, "[ConsentNavigator] fragment impression wasn't handled, class=$klass")
                }
            }
        }
    }

    /**
     * Only closeGroup uses this, to decide which entries belong together. PurposesFragment and
     * PartnersFragment count as CONSENT alongside the consent request pages, and unlisted classes
     * yield null after an optional warning.
     */
    private fun KClass<out Fragment>.getConsentGroup(): ConsentNavigatorGroup? {
        return when (this) {
            ConsentAdsFragment::class,
            ConsentEasyFragment::class,
            ConsentEasyOptionsFragment::class,
            PurposesFragment::class,
            PartnersFragment::class -> ConsentNavigatorGroup.CONSENT

            PrivacySettingsFragment::class -> {
                ConsentNavigatorGroup.PRIVACY_SETTINGS
            }

            BrowserFragment::class -> {
                ConsentNavigatorGroup.BROWSER
            }

            else -> {
                val log: BaseLog = ConsentLog
                if (log.isEnabled) {
                    log.logger.log(Level.WARNING, "[ConsentNavigator] consent group is not defined for class=$this")
                }
                null
            }
        }
    }
}
