/*
 * Unity's part in the plug-in tests: the game registers its JavaMessageHandler from its main thread
 * (a thread with a Looper; here Robolectric's main thread) and keeps each message it receives.
 */
package com.lorrafen.unity

import com.lorrafen.consent2.await
import java.util.Collections
import org.junit.Assert.assertTrue

internal class UnityGame : JavaMessageHandler {
    /** Each message as "name params". */
    val messages: MutableList<String> = Collections.synchronizedList(mutableListOf())

    init {
        UnityMessageSender.setMessageHandler(this)
    }

    override fun onMessage(methodName: String, params: String) {
        messages += "$methodName $params"
    }

    /** Waits until a message [text] has come. */
    fun awaitMessage(text: String) {
        runCatching { await { text in messages } }
        assertTrue("$text not in $messages", text in messages)
    }
}
