/*
 * Serves content answers from a HubbleHost and checks what reaches the engine's callbacks. The
 * first test requests content under filters. The second subscribes to content types and then sends
 * an event. Answers are registered with content before setup, and await waits until the expected
 * calls are recorded. A fresh host per test is closed after each one.
 */
package com.velsavio.hubblecppwrapper

import com.lorrafen.consent2.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Server content and A/B tests from the content service and in the event service's answers. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHubbleWrapper::class])
class HubbleContentTest {

    /**
     * Each test instance gets its own host; close shuts it after the test.
     */
    private val host = HubbleHost()

    @After
    fun close() = host.close()

    @Test
    fun contentAskedForWithFiltersReachesTheEngine() {
        // The answer for "shop" is registered before setup, so it is ready when the request goes
        // out.
        host.content(
            "shop",
            """[{"type":"test","name":"button_color","value":"blue"},{"type":"test","name":"price_tier","value":"2"},
               {"type":"offer","name":"starter","value":"1.99"},{"type":"banner","name":"sale","value":"on"}]"""
        )
        host.setup()
        HubbleWrapper.startSession("user-1", "")
        // With button_color as the only test key and an offer filter with no key, the button_color
        // test and the starter offer are delivered. The price_tier test and the banner are not.
        HubbleWrapper.addContentFilter("test", "button_color")
        HubbleWrapper.addContentFilter("offer", "")
        HubbleWrapper.requestServerContent(11, "shop", "{}", "1")

        await { calls("processServerContent 11").isNotEmpty() }
        // Tests go to processABTest, other types go to processUnknownContent with the item's JSON,
        // and processServerContent comes last.
        assertEquals(
            listOf(
                "processABTest 11 button_color blue",
                "processUnknownContent 11 starter 1.99 {\"type\":\"offer\",\"name\":\"starter\",\"value\":\"1.99\"}",
                "processServerContent 11"
            ),
            calls("process")
        )
        // The empty key given for offer becomes an empty keys list in the request body.
        assertTrue("\"filters\":[{\"type\":\"test\",\"keys\":[\"button_color\"]},{\"type\":\"offer\",\"keys\":[]}]" in host.requests("content").single())
    }

    @Test
    fun subscribersHearOfTheContentThatAnswersAnEvent() {
        host.content("level_up", """[{"type":"test","name":"button_color","value":"green"},{"type":"offer","name":"starter","value":"0.99"}]""")
        host.setup()
        HubbleWrapper.startSession("user-1", "")
        // Subscriber 22 gets nothing, since the answer has no banner. Subscribers 20 and 21 each
        // get processContent 2, and the event's own handler 12 gets processContent 1.
        HubbleWrapper.subscribeToServerContent(20, "user_property", false)
        HubbleWrapper.subscribeToServerContent(21, "offer", false)
        HubbleWrapper.subscribeToServerContent(22, "banner", false)
        HubbleWrapper.sendEvent(12, "level_up", "{}", "1", 0)

        // The three calls are compared as a set, so their order is not checked.
        await { calls("processContent").size == 3 }
        assertEquals(setOf("processContent 1 12", "processContent 2 20", "processContent 2 21"), calls("processContent").toSet())
    }
}
