/*
 * Runs the text input bar the way the native side drives it. Showing it reports the current text,
 * and each edit reports a response. The OK button reports the action and then the close. With
 * cancel-on-empty set, an empty text also reports a cancel. Hiding reports a height of 0.0, and a
 * maximum length cuts any text set after its filter is in place.
 */
package com.velsavio.input

import android.view.View
import android.widget.Button
import android.widget.EditText
import com.lorrafen.consent2.await
import com.velsavio.framework.R
import com.velsavio.framework.ShadowMCKeyboard
import com.velsavio.framework.VelsavioAndroidActivity
import com.velsavio.framework.engineCalls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMCKeyboard::class])
class MCKeyboardTest {

    /** The text input callbacks, without the cursor and height reports. */
    private fun inputCalls() = synchronized(engineCalls) { engineCalls.filter { !it.startsWith("keyboard:cursor") && !it.startsWith("keyboard:height") } }

    @Test
    fun theBarOpensWithItsTextReportsTypedTextCancelOnEmptyAndCloses() {
        val activity = Robolectric.buildActivity(VelsavioAndroidActivity::class.java).setup().get()
        // Cleared after the activity setup, so the list compared later holds only the callbacks
        // made from here on.
        engineCalls.clear()
        MCKeyboard.init(activity)
        val editText = activity.findViewById<EditText>(R.id.edit_text)
        val okButton = activity.findViewById<Button>(R.id.text_ok_button)

        MCKeyboard.setShowInputBar(true)
        MCKeyboard.keyboardInput_Show("hi")
        // The bar shows asynchronously through the edit text's parent view, so the test waits for
        // that view to become visible.
        await { (editText.parent as View).visibility == View.VISIBLE }
        assertEquals("hi", editText.text.toString())

        editText.text.append("!")
        // Appending "!" reports a response with "hi!". OK then reports the action and the close
        // with that text.
        okButton.performClick()
        await { "keyboard:closed hi!" in inputCalls() }

        MCKeyboard.setCancelOnEmptyText(true)
        MCKeyboard.keyboardInput_Show("")
        // The bar is shown again with empty text before OK is clicked. With cancel-on-empty set,
        // "keyboard:canceled" falls between the action and the close.
        await { "keyboard:response " in inputCalls() }
        okButton.performClick()
        await { inputCalls().last() == "keyboard:closed " }
        assertEquals(
            listOf("keyboard:response hi", "keyboard:response hi!", "keyboard:action hi!", "keyboard:closed hi!",
                "keyboard:response ", "keyboard:action ", "keyboard:canceled ", "keyboard:closed "),
            inputCalls()
        )

        MCKeyboard.keyboardInput_Hide()
        // Hiding reports the keyboard height as the last engine call, ending in 0.0.
        await { engineCalls.last().startsWith("keyboard:height") }
        assertTrue(engineCalls.last().endsWith(" 0.0"))

        // the native side's max length of 3 keeps the first three letters
        MCKeyboard.setKeyboardInputMaxLength(3)
        // The length filter is applied asynchronously; waiting for it ensures "abcd" is cut to
        // three letters.
        await { editText.filters.isNotEmpty() }
        MCKeyboard.setKeyboardInputText("abcd")
        await { editText.text.isNotEmpty() }
        assertEquals("abc", editText.text.toString())
    }
}
