/*
 * Drives the privacy rights screen through to deleting the user's data and checks three outcomes:
 * a restart intent that resolves to the game's launcher activity, the app's user data cleared
 * through the activity manager, and the analytics partners' delete calls recorded. The screen is a
 * web page in PrivacySettingsFragment, read with loadedPage and tapped with tapLink. until waits
 * for each outcome that arrives later.
 */
package com.velsavio.easybraincmp

import android.content.Intent
import android.webkit.WebView
import com.lorrafen.analytics.calls
import com.lorrafen.consent2.R
import com.lorrafen.consent2.ui.consent.ConsentActivity
import com.lorrafen.consent2.ui.privacysettings.PrivacySettingsFragment
import com.lorrafen.extensions.activityManager
import com.velsavio.framework.VelsavioAndroidActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DeleteUserDataTest : ConsentScreensTest() {

    @Test
    fun deletingTheUsersDataRunsTheDeleteHandlersReopensTheGameAndClearsTheAppsData() {
        startGame(region = 1)
        acceptAll()
        LorraFenCMP.showPrivacyRightsScreen()
        val screens = opened(ConsentActivity::class.java)
        val webView = page<PrivacySettingsFragment>(screens).requireView().findViewById<WebView>(R.id.webview)

        // Tapping the link loads a new page, so the question is read from a fresh load before its
        // confirming link is tapped.
        tapLink(webView, loadedPage(webView), "Delete my data")
        val question = loadedPage(webView)
        assertTrue(question, "Delete my data?" in question)
        tapLink(webView, question, "Yes, delete my data")

        var restart: Intent? = null
        // The restart arrives later, so the next started activity is polled until one is there.
        until { restart = shadowOf(app).nextStartedActivity; restart != null }
        assertEquals("lorrafen://launch_${app.packageName}", restart!!.dataString)
        assertEquals(VelsavioAndroidActivity::class.java.name, app.packageManager.resolveActivity(restart!!, 0)!!.activityInfo.name)
        until { shadowOf(app.activityManager).isApplicationUserDataCleared }
        // The full call list is the failure message, so a miss shows what was recorded.
        assertTrue(calls.toString(), calls.containsAll(listOf("adjust:forget", "firebase:installation deleted")))
    }
}
