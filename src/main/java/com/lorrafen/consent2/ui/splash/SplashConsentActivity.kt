/*
 * Keeps the splash screen open until the consent flow and every registered external flow are
 * finished and the activity is resumed; it then starts the main activity and closes itself. A
 * resume, the end of the consent flow and the end of any external flow each call
 * tryFinishSplashFlow, which checks every condition again, so the conditions can be met in any
 * order. External flows are kept in a set, and their listeners are removed when the activity is
 * destroyed.
 */
package com.lorrafen.consent2.ui.splash

import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.lorrafen.SampleApi
import com.lorrafen.consent2.R
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.consent2.ui.consent.ConsentActivity
import com.lorrafen.deeplink.DeepLinkManager
import com.lorrafen.unity.UnityReflection
import java.util.logging.Level
import kotlinx.coroutines.launch

@SampleApi
abstract class SplashConsentActivity : ConsentActivity() {

    private val consentSplashFlow = MutableSplashFlowObservable(name = "consentFlow")
    private val externalSplashFlowSet = mutableSetOf<SplashFlowObservable>()

    override fun onCreate(savedInstanceState: Bundle?) {
        DeepLinkManager.handle(intent)
        super.onCreate(savedInstanceState)

        // The check runs again on every resume. This covers flows that finished while the activity
        // was paused, because tryFinishSplashFlow skipped those attempts.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                tryFinishSplashFlow()
            }
        })
    }

    /*
     * Register external splash flow, to include it in main splash flow manager
     */
    protected fun registerFlow(state: SplashFlowObservable) {
        // The set's add returns false for a flow that is already registered, as judged by equals.
        // A duplicate is therefore only logged and keeps the listener it already has.
        if (!externalSplashFlowSet.add(state)) {
            if (ConsentLog.isEnabled) {
                ConsentLog.logger.log(Level.WARNING, "$TAG ObservableBoolean already registered")
            }
            return
        }
        // This replaces any listener the flow already had. A flow that finished before
        // registration never calls this listener, but the all check still counts it as finished.
        state.listener = SplashFlowObservable.Listener {
            tryFinishSplashFlow()
        }
    }

    final override fun onConsentFlowFinished() {
        if (ConsentLog.isEnabled) {
            ConsentLog.logger.log(Level.FINE, "$TAG Consent flow finished")
        }
        consentSplashFlow.finish()
        tryFinishSplashFlow()
    }

    private fun tryFinishSplashFlow() {
        if (ConsentLog.isEnabled) {
            ConsentLog.logger.log(Level.FINE, "$TAG try finish splash flow")
        }
        // The main activity is started only while the activity is resumed; an attempt skipped here
        // depends on the onResume observer to try again.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            if (ConsentLog.isEnabled) {
                ConsentLog.logger.log(Level.FINE, "$TAG finish splash flow skipped: not resumed")
            }
            return
        }
        if (!consentSplashFlow.isFinished) {
            if (ConsentLog.isEnabled) {
                ConsentLog.logger.log(Level.FINE, "$TAG finish splash flow skipped: consent flow not finished")
            }
            return
        }
        if (!externalSplashFlowSet.all { it.isFinished }) {
            if (ConsentLog.isEnabled) {
                ConsentLog.logger.log(
                    Level.FINE,
                    "$TAG finish splash flow skipped: not all flows finished, state=$externalSplashFlowSet"
                )
            }
            return
        }
        if (ConsentLog.isEnabled) {
            ConsentLog.logger.log(Level.FINE, "$TAG finish splash flow")
        }
        // onEasyFlowFinished runs before startMainActivity, and then the splash activity closes.
        // Unity apps close with no transition animation, and all other apps fade out.
        lifecycleScope.launch {
            onEasyFlowFinished()
            startMainActivity()
            finish()
            if (!UnityReflection.isUnityApp()) {
                overridePendingTransition(R.anim.eb_consent_fade_in, R.anim.eb_consent_fade_out)
            } else {
                overridePendingTransition(0, 0)
            }
        }
    }

    final override fun finish() {
        // An early call is only logged at SEVERE level; the activity still finishes.
        if (!consentSplashFlow.isFinished) {
            if (ConsentLog.isEnabled) {
                ConsentLog.logger.log(
                    Level.SEVERE,
                    "$TAG finish is called before consent flow finished. " +
                            "Wait for startMainActivity method to be called first"
                )
            }
        }
        super.finish()
    }

    override fun onDestroy() {
        // Listeners are detached so that flows which outlive this activity no longer call back
        // into it after it is destroyed.
        externalSplashFlowSet.forEach { it.listener = null }
        externalSplashFlowSet.clear()
        super.onDestroy()
    }

    protected abstract fun startMainActivity()
}
