/*
 * Reads, writes, deletes and observes typed preferences through two wrappers over the same
 * SharedPreferences file. One is the coroutine-based EasySharedPrefs, whose asFlow stream is
 * collected in backgroundScope. The other is the RxJava EasyRxSharedPrefs, whose asObservable
 * stream is taken with a TestObserver.
 */
package com.lorrafen.sharedprefs

import android.content.Context
import com.lorrafen.rx.EasyRxSharedPrefs
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {

    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE)

    @Test
    fun flowPreferenceIsReadBackAndObserved() = runTest(UnconfinedTestDispatcher()) {
        val easy = EasySharedPrefs.create(prefs, backgroundScope)
        val count = easy.getInteger("count")
        val seen = mutableListOf<Int?>()
        backgroundScope.launch { count.asFlow().toList(seen) }
        assertNull(count.get())
        count.set(3)
        assertTrue(count.isSet())
        assertEquals(3, count.get())
        assertEquals(3, easy.getInteger("count", 5).get())
        count.delete()
        assertFalse(count.isSet())
        // The stream gives the unset value first (null, as no default was given), then 3 after
        // set, then null again after delete.
        assertEquals(listOf(null, 3, null), seen)
        // A default only shows through while the key is unset: 3 was returned above while stored,
        // and 5 is returned now that the key is deleted.
        assertEquals(5, easy.getInteger("count", 5).get())

        // The converter stores the list as one comma-joined string, so ["b", "c"] is kept as "b,c"
        // and split back on read. The default ["a"] is returned while nothing is stored.
        val tags = easy.getObject("tags", listOf("a"), object : Preference.Converter<List<String>> {
            override fun serialize(value: List<String>?) = value.orEmpty().joinToString(",")
            override fun deserialize(serialized: String) = serialized.split(",")
        })
        assertEquals(listOf("a"), tags.get())
        tags.set(listOf("b", "c"))
        assertEquals(listOf("b", "c"), tags.get())
    }

    @Test
    fun rxPreferenceIsReadBackAndObserved() {
        val name = EasyRxSharedPrefs.create(prefs).getString("name", "none")
        val observer = name.asObservable().test()
        name.set("ann")
        assertEquals("ann", name.get())
        name.delete()
        // The observable gives the default "none" first, then "ann", then "none" again once the
        // key is deleted.
        observer.assertValues("none", "ann", "none")
    }
}
