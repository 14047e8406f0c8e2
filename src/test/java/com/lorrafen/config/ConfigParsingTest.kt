/*
 * Checks the lenient Gson reader and the bounds helpers. A field whose JSON cannot be read becomes
 * null while the rest of the object still parses. The failure is reported as an "ad_config_failed"
 * event, sent through Analytics, whose issue text names the bad value. The validate helpers give
 * back the value only inside its bounds, else the default or null.
 */
package com.lorrafen.config

import com.lorrafen.analytics.Analytics
import com.lorrafen.analytics.AnalyticsEventConsumer
import com.lorrafen.analytics.event.Event
import com.lorrafen.config.extensions.validate
import com.lorrafen.config.extensions.validateOrNull
import com.lorrafen.config.extensions.validateTime
import com.lorrafen.consent2.startLifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ConfigParsingTest {

    /**
     * Nullable fields let an unreadable value end up as null instead of failing the whole object.
     */
    class AdConfig(val interval: Int?, val name: String?)

    @Test
    fun invalidConfigIsParsedLenientlyAndReported() {
        val context = RuntimeEnvironment.getApplication()
        startLifecycle(context)
        val events = LinkedBlockingQueue<Event>()
        /**
         * A consumer registered on Analytics feeds every event into a blocking queue, so the test
         * can wait for the report.
         */
        Analytics.getInstance().registerConsumer(object : AnalyticsEventConsumer {
            override val name = "test"
            override fun onEvent(event: Event) { events.add(event) }
        })

        val config = EasyGson.newInstance().fromJson("""{"interval": "soon", "name": "ads"}""", AdConfig::class.java)

        assertNull(config.interval)
        assertEquals("ads", config.name)
        /**
         * poll waits up to 5 s, and !! fails the test when no report came in that time.
         */
        val event = events.poll(5, TimeUnit.SECONDS)!!
        assertEquals("ad_config_failed", event.name)
        assertEquals(true, event.data.getString("issue")!!.contains("soon"))

        // an array of two in the int field is skipped whole, and the rest is still parsed
        val listed = EasyGson.newInstance().fromJson("""{"interval": [1, 2], "name": "ads"}""", AdConfig::class.java)
        assertEquals("ads", listed?.name)
        assertNull(listed.interval)
    }

    @Test
    fun validationKeepsValuesInBoundsElseDefault() {
        assertEquals(5, 5.validate(min = 1, max = 5, default = 3))
        // With maxInclusive = false, 5 equals max and falls outside, so the default 3 comes back.
        assertEquals(3, 5.validate(min = 1, max = 5, maxInclusive = false, default = 3))
        assertEquals(3, (null as Int?).validate(default = 3))
        // 0 equals min with minInclusive = false, so the result is null, as validateOrNull has no
        // default.
        assertNull(0.validateOrNull(min = 0, minInclusive = false))
        // -1 is below min 0, so the default 7 comes back.
        assertEquals(7L, (-1L).validateTime(TimeUnit.SECONDS, min = 0, default = 7L))
    }
}
