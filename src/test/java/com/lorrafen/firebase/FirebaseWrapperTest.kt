/*
 * Checks that FirebaseWrapper holds Crashlytics calls back until consent is given. Calls made
 * before any consent, or after a refusal, are dropped rather than queued. Consent turns collection
 * on and completes initCompletable, and a withdrawal turns collection off. ShadowCrashlytics
 * records each call it receives as text, and the final list is compared against that record.
 */
package com.lorrafen.firebase

import com.lorrafen.identification.ShadowCrashlytics
import com.lorrafen.identification.ShadowFirebaseApp
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFirebaseApp::class, ShadowCrashlytics::class])
class FirebaseWrapperTest {

    /**
     * Resetting RxJavaPlugins removes the scheduler handler set below, so it does not carry into
     * later tests.
     */
    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * Each call carries the tag, so the recorded list shows which phase's calls reached
     * Crashlytics.
     */
    private fun crashlyticsCalls(tag: String) {
        FirebaseWrapper.crashlyticsSetUserId("u-$tag")
        FirebaseWrapper.crashlyticsLog("log-$tag")
        FirebaseWrapper.crashlyticsSetCustomKey("k", tag)
        FirebaseWrapper.crashlyticsRecordException(RuntimeException("e-$tag"))
    }

    @Test
    fun crashlyticsCallsWaitForConsent() {
        // Computation work runs on the calling thread, so Crashlytics sees each call before the
        // next line runs.
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        val consent = PublishSubject.create<Boolean>()
        FirebaseWrapper.setConsentObservable(RuntimeEnvironment.getApplication(), consent)
        val init = FirebaseWrapper.initCompletable.test()

        crashlyticsCalls("before")
        consent.onNext(false)
        crashlyticsCalls("refused")
        init.assertNotComplete()
        consent.onNext(true)
        init.assertComplete()
        crashlyticsCalls("given")
        consent.onNext(false)
        crashlyticsCalls("withdrawn")

        // Only the "given" phase passes in full. After withdrawal, collection is turned off, and
        // of the "withdrawn" calls only setUserId is still recorded; log, key and exception are
        // not.
        assertEquals(
            listOf(
                "enabled=true", "user=u-given", "log=log-given", "key=k:given", "exception=e-given",
                "enabled=false", "user=u-withdrawn"
            ),
            ShadowCrashlytics.calls
        )
    }
}
