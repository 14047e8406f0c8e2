/*
 * Hosts the whole consent flow in one activity, which other code opens through the companion's
 * show functions, each passing a ConsentOpenMode extra that the view model factory reads back.
 * onCreate fetches the Consent singleton, installs a fragment factory and the theme, and compares
 * a saved process id with the current one so the view model can tell a fresh start from a
 * same-process restore. The view model's uiState then drives the splash and content animations,
 * and its finished state hides the content, waits briefly and closes the activity. The navigator
 * is attached to the consent's holder only between onResumeFragments and onPause.
 */
package com.lorrafen.consent2.ui.consent

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Process
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.lorrafen.analytics.Analytics
import com.lorrafen.consent2.Consent
import com.lorrafen.consent2.R
import com.lorrafen.consent2.databinding.EbConsentActivityBinding
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.consent2.ui.adpreferences.common.AdPrefsCacheImpl
import com.lorrafen.consent2.ui.base.navigation.NavigatorHolder
import com.lorrafen.consent2.ui.base.navigation.NavigatorImpl
import com.lorrafen.consent2.ui.utils.activity.showFullscreenWithSystemUi
import com.lorrafen.consent2.ui.utils.animation.ConsentAnimationsHelper
import com.lorrafen.extensions.activityManager
import com.lorrafen.extensions.resolveAttribute
import com.lorrafen.extensions.resolveBooleanAttribute
import com.lorrafen.extensions.restartApplication
import com.lorrafen.identification.Identification
import com.lorrafen.log.BaseLog
import java.util.logging.Level
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class ConsentActivity : AppCompatActivity() {

    companion object {

        fun showUpdate(context: Context) {
            start(context, ConsentOpenMode.UPDATE)
        }

        fun showPrivacySettings(context: Context) {
            start(context, ConsentOpenMode.PRIVACY_SETTINGS)
        }

        fun showPrivacySettingsWithNewLink(context: Context) {
            start(context, ConsentOpenMode.PRIVACY_SETTINGS_NEW_LINK)
        }

        fun showTerms(context: Context) {
            start(context, ConsentOpenMode.TERMS)
        }

        fun showPrivacyPolicy(context: Context) {
            start(context, ConsentOpenMode.PRIVACY_POLICY)
        }

        fun showAdPrefs(context: Context) {
            start(context, ConsentOpenMode.AD_PREFS)
        }

        /**
         * Every show function comes through here; the mode travels as a Serializable extra under
         * MODE_KEY and is read back by openMode.
         */
        private fun start(context: Context, mode: ConsentOpenMode) {
            val intent = Intent(context, ConsentActivity::class.java)
            intent.putExtra(MODE_KEY, mode)
            // Started from a context that is not an activity, the screens need a task of their own.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent, null)
        }
    }

    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        EbConsentActivityBinding.inflate(layoutInflater)
    }

    /**
     * Read from the intent on each access, so a launch without the extra, or with a value of
     * another type, falls back to NORMAL.
     */
    @Suppress("DEPRECATION")
    private val openMode: ConsentOpenMode
        get() = intent.getSerializableExtra(MODE_KEY) as? ConsentOpenMode
            ?: ConsentOpenMode.NORMAL

    private lateinit var animationsHelper: ConsentAnimationsHelper
    /**
     * Assigned in fixApplicationNotInitialized; the navigator holder, the view model factory and
     * the fragment factory all read it, so none of them may be touched before that call.
     */
    private lateinit var consent: Consent
    private val consentNavigatorHolder: NavigatorHolder
        get() = consent.navigatorHolder

    /**
     * The factory lambda runs on first access to viewModel, which happens in onCreate after
     * consent is set.
     */
    private val viewModel: ConsentViewModel by viewModels {
        ConsentViewModelFactory(consent, openMode, AdPrefsCacheImpl())
    }

    private val navigator by lazy {
        NavigatorImpl(this, animationsHelper, R.id.fragmentContainer)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come first, because the fragment factory and the view model below both need
        // consent.
        fixApplicationNotInitialized()

        animationsHelper = ConsentAnimationsHelper(this@ConsentActivity)

        // Set before super.onCreate, which recreates saved fragments and would otherwise build
        // them without these dependencies.
        supportFragmentManager.fragmentFactory = ConsentFragmentFactory(
            applicationContext,
            activityManager,
            consent,
            Analytics.getInstance(),
            Identification.getInstance(),
            viewModel.adPrefsCache
        )

        // Applied before super.onCreate and setContentView so the views inflate with the resolved
        // theme.
        setTheme(consentThemeResId)

        onBackPressedDispatcher.addCallback {
            viewModel.onBackPressed()
        }

        // Null with no saved state and -1 if the key is absent. A fresh launch gives null, so
        // isFirstStart is true; a rotation in the same process restores the same pid, so it is
        // false; a restore after the process was killed carries the old pid and counts as new.
        val savedProcessId = savedInstanceState?.getInt(SAVED_PROCESS_ID_KEY, -1)
        val currentProcessId = Process.myPid()
        val isProcessTheSame = savedProcessId == currentProcessId

        super.onCreate(savedInstanceState)

        viewModel.onStart(this, isFirstStart = !isProcessTheSame)
        setContentView(binding.root)

        // ShowUpdateApp leaves the background as it is.
        viewModel.uiState.observe(this@ConsentActivity) { uiState ->
            when (uiState) {
                is ConsentUiState.ShowConsent -> setupFullScreenBg(splash = false)
                ConsentUiState.Loading -> setupFullScreenBg(splash = true)

                is ConsentUiState.ShowUpdateApp -> Unit

                ConsentUiState.ConsentFinished -> onConsentFlowFinishedInternal()
            }
        }
    }

    /**
     * With splash, the window goes fullscreen with the theme's dark flag and the easy splash fades
     * in; otherwise a visible splash fades out before the content appears, and a hidden one has
     * any pending animation cleared first.
     */
    private fun setupFullScreenBg(splash: Boolean) {
        if (splash) {
            showFullscreenWithSystemUi(darkBackground = resolveBooleanAttribute(R.attr.eb_consent_darkTheme))
            animationsHelper.fadeIn(binding.easySplash)
        } else {
            if (binding.easySplash.isVisible) {
                animationsHelper.fadeOut(binding.easySplash, ::showContent)
            } else {
                binding.easySplash.clearAnimation()
                showContent()
            }
        }
    }

    private fun showContent() {
        // Only when the fullscreen resource is false is the theme background drawn in appSplash
        // behind the content.
        if (!resources.getBoolean(R.bool.eb_consent_fullscreen)) {
            binding.appSplash.setImageResource(bgDrawableResId)
            animationsHelper.fadeIn(binding.appSplash)
        }

        animationsHelper.reveal(binding.content.root)
        showFullscreenWithSystemUi()
    }

    /**
     * The content and background are hidden before the overridable hook runs.
     */
    private fun onConsentFlowFinishedInternal() {
        animationsHelper.hide(binding.content.root)
        animationsHelper.fadeOut(binding.appSplash)

        onConsentFlowFinished()
    }

    /**
     * The default logs only when ConsentLog is enabled, then finishes on lifecycleScope after
     * onEasyFlowFinished returns; if the activity is destroyed first, the coroutine is cancelled
     * and finish is skipped.
     */
    protected open fun onConsentFlowFinished() {
        val log: BaseLog = ConsentLog
        val level = Level.FINE
        if (log.isEnabled) {
            log.logger.log(level, "$TAG Consent flow finished")
        }
        lifecycleScope.launch {
            onEasyFlowFinished()
            finish()
        }
    }

    /**
     * fadeOut is started, not awaited; the 300 ms suspension gives it time to play before the
     * caller continues.
     */
    protected suspend fun onEasyFlowFinished() {
        animationsHelper.fadeOut(binding.easySplash)
        withContext(Dispatchers.Default) {
            //Closing consent should be animated.
            delay(300L)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // onCreate compares this pid with Process.myPid after a restore.
        outState.putInt(SAVED_PROCESS_ID_KEY, Process.myPid())
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // The lazy navigator is created on the first resume, after animationsHelper exists;
        // onPause removes it so the holder does not drive a paused activity.
        consentNavigatorHolder.setFlowNavigator(navigator)
    }

    override fun onPause() {
        consentNavigatorHolder.removeFlowNavigator()
        super.onPause()
    }

    /**
     * Each reads a theme attribute, passing the library's own resource as the fallback.
     */
    private val bgDrawableResId: Int get() = resolveAttribute(R.attr.eb_consent_background, R.color.eb_consent_background)
    private val consentThemeResId: Int get() = resolveAttribute(R.attr.eb_consent_theme, R.style.eb_consent_theme)

    /**
     * If Consent is not initialized yet, the application is restarted.
     */
    private fun fixApplicationNotInitialized() {
        try {
            consent = Consent.getInstance()
        } catch (e: IllegalArgumentException) {
            //Restart.
            restartApplication()
        }
    }

}

private const val TAG = "[ConsentActivity]"

/**
 * Bundle and intent keys shared by the companion and the instance.
 */
private const val SAVED_PROCESS_ID_KEY: String = "processPid"
private const val MODE_KEY: String = "mode"
