package com.lorrafen.identification

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Binder
import android.os.Looper
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Play services' ad id service: transaction 1 gives the id, 2 the limit-ad-tracking flag. */
private class AdIdService(val id: String, val limitAdTracking: Boolean) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        reply!!.writeNoException()
        if (code == 1) reply.writeString(id) else reply.writeInt(if (limitAdTracking) 1 else 0)
        return true
    }
}

private fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class, ShadowFirebaseInstallations::class, ShadowFirebaseAnalytics::class, ShadowAdjust::class])
class IdentificationTest {

    @Test
    fun idsArriveAndAreReleasedOnlyWhenAccessible() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
            ComponentName("com.google.android.gms", "AdIdService"), AdIdService("ad-1", limitAdTracking = true)
        )
        val identification = Identification.init(context)

        val adInfo = identification.adInfo.test()
        idleUntil { adInfo.valueCount() == 1 }
        assertEquals("ad-1" to true, adInfo.values()[0].let { it.id to it.isLimitAdTrackingEnabled })
        identification.googleAdId.test().assertResult("ad-1")
        identification.asIdentificationMainCompletable().test().assertComplete()
        assertEquals("velsavio-game", identification.easyAppId)

        val firebaseId = identification.firebaseInstanceId.test()
        val appInstanceId = identification.firebaseAppInstanceId.test()
        val adjustId = identification.adjustId.test()
        val full = identification.asIdentificationFullCompletable().test()
        shadowOf(Looper.getMainLooper()).idle()
        firebaseId.assertValuesOnly("")
        appInstanceId.assertValuesOnly("")
        adjustId.assertEmpty()
        full.assertNotComplete()

        identification.setFirebaseIdAccessible(true)
        identification.setFirebaseAppInstanceIdAccessible(true)
        identification.setAdjustIdAccessible(true)
        idleUntil { adjustId.valueCount() == 1 && firebaseId.valueCount() == 2 && appInstanceId.valueCount() == 2 }
        firebaseId.assertValuesOnly("", "fid-1")
        appInstanceId.assertValuesOnly("", "app-instance-1")
        adjustId.assertValuesOnly("adid-1")
        full.assertComplete()
        identification.setAdjustIdAccessible(false)
        adjustId.assertValuesOnly("adid-1", "")

        val euid = identification.euidObservable.test()
        identification.euid = "euid-1"
        identification.euid = ""
        assertEquals("euid-1", identification.euid)
        euid.assertValuesOnly("", "euid-1")
    }
}
