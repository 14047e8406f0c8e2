/*
 * Checks how Identification releases its ids. The ad id and its limit-ad-tracking flag arrive from
 * the bound ad id service. The Firebase installation id, the Firebase app instance id and the
 * Adjust id each wait until they are made accessible. Until then the Firebase ids emit an empty
 * string and the Adjust id emits nothing, and the full identification Completable completes only
 * once all three are out. Setting an empty euid keeps the earlier value.
 */
package com.lorrafen.identification

import android.os.Looper
import com.lorrafen.analytics.ShadowAdjust
import com.lorrafen.analytics.ShadowFirebaseAnalytics
import com.lorrafen.analytics.ShadowFirebaseInstallations
import com.lorrafen.consent2.await
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class, ShadowFirebaseInstallations::class, ShadowFirebaseAnalytics::class, ShadowAdjust::class])
class IdentificationTest {

    @Test
    fun idsArriveAndAreReleasedOnlyWhenAccessible() {
        val context = RuntimeEnvironment.getApplication()
        // Limit-ad-tracking is turned on so the flag read from the service can be told apart from
        // its default.
        bindAdIdService(context, limitAdTracking = true)
        val identification = Identification.init(context)

        val adInfo = identification.adInfo.test()
        await(10_000) { adInfo.valueCount() == 1 }
        assertEquals("ad-1" to true, adInfo.values()[0].let { it.id to it.isLimitAdTrackingEnabled })
        identification.googleAdId.test().assertResult("ad-1")
        // The main Completable completes with only the ad id known, before any of the accessible
        // ids.
        identification.asIdentificationMainCompletable().test().assertComplete()
        assertEquals("velsavio-game", identification.easyAppId)

        val firebaseId = identification.firebaseInstanceId.test()
        val appInstanceId = identification.firebaseAppInstanceId.test()
        val adjustId = identification.adjustId.test()
        val full = identification.asIdentificationFullCompletable().test()
        // Idling the main looper runs posted work, so the values checked below are all there are
        // before access is granted.
        shadowOf(Looper.getMainLooper()).idle()
        firebaseId.assertValuesOnly("")
        appInstanceId.assertValuesOnly("")
        adjustId.assertEmpty()
        full.assertNotComplete()

        identification.setFirebaseIdAccessible(true)
        identification.setFirebaseAppInstanceIdAccessible(true)
        identification.setAdjustIdAccessible(true)
        // A count of 2 on each Firebase observable means its empty start value plus the real id.
        await(10_000) { adjustId.valueCount() == 1 && firebaseId.valueCount() == 2 && appInstanceId.valueCount() == 2 }
        firebaseId.assertValuesOnly("", "fid-1")
        appInstanceId.assertValuesOnly("", "app-instance-1")
        adjustId.assertValuesOnly("adid-1")
        full.assertComplete()
        // Taking access back makes the Adjust observable emit an empty string after the id.
        identification.setAdjustIdAccessible(false)
        adjustId.assertValuesOnly("adid-1", "")

        val euid = identification.euidObservable.test()
        // Setting "euid-1" and then "" leaves the value at "euid-1", so the observable emits only
        // its initial "" and "euid-1".
        identification.euid = "euid-1"
        identification.euid = ""
        assertEquals("euid-1", identification.euid)
        euid.assertValuesOnly("", "euid-1")
    }
}
