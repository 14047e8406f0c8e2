/*
 * Subclasses the Lorrafen splash consent screen and registers one extra splash flow, which a
 * coroutine finishes after a one-second delay.
 */
package com.velsavio.easybraincmp

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.lorrafen.consent2.ui.splash.MutableSplashFlowObservable
import com.lorrafen.consent2.ui.splash.SplashConsentActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LorraFenConsentActivity : SplashConsentActivity() {
    /**
     * Left empty, so this activity starts no main activity when the base class calls this.
     */
    override fun startMainActivity() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keep the client splash flow open for one second, then finish it
        val clientFlow = MutableSplashFlowObservable("clientFlow")
        registerFlow(clientFlow)

        lifecycleScope.launch {
            withContext(Dispatchers.Default) {
                delay(1000)
            }
            // Back on the lifecycle scope's main dispatcher after the delay; if the activity is
            // destroyed first, the scope is cancelled and this never runs.
            clientFlow.finish()
        }
    }
}
