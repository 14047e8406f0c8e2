/*
 * Coordinates the Easy, GDPR, CCPA, e-privacy and AGAP consent managers: it decides which consent
 * screen to request next and publishes combined ads and analytics consent streams. The init block
 * does the wiring. It waits on the applies (region) request to open a cold-launch gate, re-checks
 * consent on each qualifying session, auto-accepts CCPA for US_CA, and refreshes identification ID
 * access as consent changes. start() resolves the region and then emits the starting request
 * state. The accept callbacks push later states into _consentRequestState, and the first FINISH
 * there persists the initial-check flag. The coldLaunchCheckPassed subject is the shared gate read
 * by isInitialCheckPassed() and by several streams.
 */
package com.lorrafen.consent2

import android.os.SystemClock
import com.lorrafen.consent2.agreement.agap.AgapConsentManager
import com.lorrafen.consent2.agreement.ccpa.CcpaConsentManager
import com.lorrafen.consent2.agreement.ccpa.CcpaConsentState
import com.lorrafen.consent2.agreement.easy.EasyConsentManager
import com.lorrafen.consent2.agreement.easy.EasyConsentState
import com.lorrafen.consent2.agreement.gdpr.GdprConsentManager
import com.lorrafen.consent2.agreement.gdpr.GdprConsentState
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsData
import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentManager
import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentState
import com.lorrafen.consent2.analytics.ConsentManagerLogger
import com.lorrafen.consent2.applies.AppliesProvider
import com.lorrafen.consent2.applies.AppliesState
import com.lorrafen.consent2.applies.Region
import com.lorrafen.consent2.applies.RegionSource
import com.lorrafen.consent2.applies.isEasyGdprForce
import com.lorrafen.consent2.coroutines.ConsentScope
import com.lorrafen.consent2.lat.LatProvider
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.consent2.ui.privacysettings.deleteuserdata.DeleteUserDataHandler
import com.lorrafen.consent2.utils.debounceFirst
import com.lorrafen.consent2.utils.isConsentActivity
import com.lorrafen.identification.IdentificationApi
import com.lorrafen.lifecycle.activity.ActivityTracker
import com.lorrafen.lifecycle.session.SessionState
import com.lorrafen.lifecycle.session.SessionTracker
import com.lorrafen.rx.filterIsSome
import com.lorrafen.rx.toOption
import com.lorrafen.web.ConnectionManagerApi
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.rx2.rxSingle

/**
 * sessionTracker is used only inside init and is not kept as a field; every other collaborator is
 * held for the object's lifetime.
 */
internal class ConsentManagerImpl(
    private val settings: ConsentSettings,
    private val logger: ConsentManagerLogger,
    private val identification: IdentificationApi,
    override val easyManager: EasyConsentManager,
    override val gdprManager: GdprConsentManager,
    override val ccpaManager: CcpaConsentManager,
    override val privacyManager: EPrivacyConsentManager,
    override val agapManager: AgapConsentManager,
    private val appliesProvider: AppliesProvider,
    private val latProvider: LatProvider,
    sessionTracker: SessionTracker,
    private val activityTracker: ActivityTracker,
    private val consent: Consent,
    private val connectionManager: ConnectionManagerApi
) : ConsentManager {

    /**
     * Holds the timeout coroutine started on AppliesLoading. It is cancelled when the request
     * resolves, so the timeout cannot push into the gate after the real result has already opened
     * it.
     */
    private var coldLaunchInitJob: Job? = null
    /**
     * Has no initial value, so `value == true` checks read false until the first emission. It is
     * set false on Idle, and true on request success, request failure or the cold-launch timeout.
     */
    private val coldLaunchCheckPassed = BehaviorSubject.create<Boolean>()
    /**
     * Emitted as a side effect of consentFlowObservable's filter, so every gate value seen there
     * also nudges analyticsPrivacyObservable to recompute.
     */
    private val notifyAnalytics = BehaviorSubject.create<Unit>()

    private val shouldShowEasyConsent: Boolean
        get() = easyManager.state == EasyConsentState.UNKNOWN

    private val shouldShowAdsConsent: Boolean
        // EU users with unknown GDPR state, when online or the region came from the server.
        get() = appliesProvider.region == Region.EU && gdprManager.state == GdprConsentState.UNKNOWN &&
                (connectionManager.isNetworkAvailable() || appliesProvider.regionSource == RegionSource.SERVER)

    /**
     * Same connectivity rule as shouldShowAdsConsent: an offline user whose region was not set by
     * the server is not asked.
     */
    private val shouldShowNativePrivacyDialog: Boolean
        get() = privacyManager.applies && privacyManager.state == EPrivacyConsentState.UNKNOWN &&
                (connectionManager.isNetworkAvailable() || appliesProvider.regionSource == RegionSource.SERVER)


    /**
     * startWith supplies the current value at once; each later state change re-reads
     * privacyManager.applies rather than using the event itself.
     */
    override val easyPrivacyAppliesObservable: Observable<Boolean> = privacyManager
        .stateChangedObservable.startWith(Unit).map { privacyManager.applies }

    /**
     * Because this is a getter, each access builds a new chain. It waits for the first true from
     * the gate, then switches to the stored initial-check flag, so subscribers see that flag and
     * its later changes.
     */
    override val consentFlowObservable: Observable<Boolean>
        get() = coldLaunchCheckPassed.filter {
            // Runs for every gate value, false included, before the take(1) cut-off.
            notifyAnalytics.onNext(Unit)
            it
        }.take(1)
            .flatMap {
                settings.isInitialCheckPassed().asObservable()
            }

    /**
     * Completes only when the gate has opened and the stored initial-check flag is true.
     */
    override val consentFlowCompletable: Completable
        get() = consentFlowObservable.filter { it }.firstOrError().ignoreElement()

    /**
     * startWith makes the current Easy state count, so this completes immediately if the state is
     * already ACCEPTED.
     */
    override val privacyFlowCompletable: Completable
        get() = easyManager
            .stateChangedObservable.startWith(Unit)
            .map { easyManager.state }
            .filter { it == EasyConsentState.ACCEPTED }
            .firstOrError().ignoreElement()

    /**
     * Each merged source is only a change signal. The LAT and region streams drop their first
     * emission, and startWith(Unit) provides the initial snapshot instead. The 100 ms debounce
     * collapses a burst, such as a region change followed by a GDPR change, into one snapshot.
     */
    override val adsConsentObservable: Observable<ConsentAds> = Observable.merge(
        listOf(
            latProvider.isLatEnabledObservable().skip(1).map { },
            appliesProvider.regionObservable.skip(1).map { },
            gdprManager.stateChangedObservable,
            ccpaManager.stateChangedObservable,
            privacyManager.stateChangedObservable
        )
    )
        .startWith(Unit)
        .debounce(100, TimeUnit.MILLISECONDS)
        .map<ConsentAds> {
            // Values are read from the managers when the debounced tick arrives, not taken from
            // the triggering event.
            ConsentAdsImpl(
                isLatEnabled = latProvider.isLatEnabled(),
                region = appliesProvider.region,
                ccpaApplies = ccpaManager.applies,
                ccpaConsentState = ccpaManager.state,
                ccpaString = ccpaManager.ccpaString,
                gdprApplies = gdprManager.applies,
                gdprConsentState = gdprManager.state,
                tcfString = gdprManager.tcfString,
                gppString = gdprManager.gppString,
                gppSid = gdprManager.gppSid,
                gdprBoolPartnersConsent = gdprManager.boolPartnersConsent,
                gdprIabPartnersConsent = gdprManager.iabPartnersConsent,
                ePrivacyApplies = privacyManager.applies,
            )
        }
        .distinctUntilChanged()

    /**
     * Nothing passes until the gate is true, and nothing passes while the region is still UNKNOWN.
     * After that, every trigger recomputes a full analytics snapshot.
     */
    override val analyticsPrivacyObservable: Observable<ConsentAnalytics>
        get() = Observable.merge(
            listOf(
                privacyManager.stateChangedObservable,
                latProvider.isLatEnabledObservable().skip(1).map { },
                appliesProvider.regionObservable.skip(1).map { },
                gdprManager.stateChangedObservable,
                ccpaManager.stateChangedObservable,
                consentFlowObservable,
                notifyAnalytics,
            )
        )
            .filter { coldLaunchCheckPassed.value == true }
            .skipWhile {
                // Wait till region is detected
                appliesProvider.region == Region.UNKNOWN
            }
            .debounceFirst(100, TimeUnit.MILLISECONDS)
            .flatMapSingle {
                // reduce() on the provider pair yields the Boolean applies flag used below; if it
                // throws, gdprManager.applies is used instead.
                rxSingle {
                    (latProvider to appliesProvider).reduce()
                }.onErrorReturn { gdprManager.applies }
            }
            .map { applies ->
                if (!applies || !privacyManager.applies) {
                    // do not apply restrictions when gdpr or e-privacy does not apply
                    AnalyticsData.values().associateWith { true }.toOption()
                } else {
                    // Used only when both GDPR and e-privacy apply. The value is wrapped so that
                    // filterIsSome below drops the emission when no per-analytics consent is
                    // available.
                    privacyManager.analyticsListStateInfo.analyticsConsent.toOption()
                }
            }
            .filterIsSome()
            .map<ConsentAnalytics> {
                // Re-keys each AnalyticsData entry to its analytics value. isReady reflects
                // isInitialCheckPassed() at the moment of emission.
                ConsentAnalyticsImpl(
                    consentFlowCompleted = isInitialCheckPassed(),
                    region = appliesProvider.region,
                    ccpaApplies = ccpaManager.applies,
                    ccpaConsentState = ccpaManager.state,
                    consentMap = it.value.entries.associate { (analyticsData, value) ->
                        analyticsData.analytics to value
                    }
                )
            }
            .distinctUntilChanged()

    /**
     * Order matters: Easy onboarding first, then the e-privacy dialog, then GDPR. Example: an EU
     * user has accepted Easy, e-privacy does not apply, GDPR is UNKNOWN and the device is online;
     * this gives SHOW_ADS_CONSENT before the initial check passes, and FINISH afterwards.
     */
    private val startState: ConsentRequestState
        get() = when {
            // show onboarding if Easy is unknown
            shouldShowEasyConsent -> ConsentRequestState.SHOW_EASY_CONSENT
            // or show ads consent if e-privacy applies and its state is unknown
            shouldShowNativePrivacyDialog -> ConsentRequestState.SHOW_ADS_CONSENT
            // show european gdpr consent if initial check is not passed and gdpr is unknown
            shouldShowAdsConsent -> {
                // Once the initial check has passed, an unknown GDPR state alone does not bring
                // the ads consent screen back.
                if (!isInitialCheckPassed()) ConsentRequestState.SHOW_ADS_CONSENT else ConsentRequestState.FINISH
            }
            // consent flow was passed if we can not see requested consents
            else -> ConsentRequestState.FINISH
        }

    /**
     * The single sink for request states. start(), the session check and the accept callbacks all
     * push here, and consentRequestState exposes it with consecutive duplicates removed.
     */
    internal val _consentRequestState = BehaviorSubject.create<ConsentRequestState>()

    override val consentRequestState: Observable<ConsentRequestState>
        get() = _consentRequestState.distinctUntilChanged()

    /**
     * Requires both the stored flag and the in-memory gate, so after a cold launch even a
     * returning user reads false until the applies request resolves or the timeout fires.
     */
    override fun isInitialCheckPassed(): Boolean =
        settings.isInitialCheckPassed().get() && coldLaunchCheckPassed.value == true

    override fun isTermsAccepted(): Boolean = easyManager.state == EasyConsentState.ACCEPTED

    /**
     * The default completes immediately without deleting anything; the property is a var so a
     * caller can install a real handler.
     */
    override var deleteUserDataHandler: DeleteUserDataHandler? = object : DeleteUserDataHandler {
        override fun deleteUserData(): Completable = Completable.complete()
    }

    /**
     * Same immediately completing default as deleteUserDataHandler.
     */
    override var deleteAnalyticsDataHandler: DeleteUserDataHandler? = object : DeleteUserDataHandler {
        override fun deleteUserData(): Completable = Completable.complete()
    }

    init {
        // Holds the start timestamp while loading, then is overwritten with the elapsed duration
        // once the request resolves.
        var requestTime = 0L
        // onEach runs before takeWhile, so the final RequestSuccessful or RequestFailed state is
        // still handled before collection stops.
        appliesProvider
            .appliesState
            .onEach { appliesState ->
                when (appliesState) {
                    // Closing the gate here keeps the analytics and ID streams waiting until the
                    // request resolves.
                    AppliesState.Idle -> {
                        ConsentLog.config { "[ConsentManager] AppliesState -> Idle" }
                        // we will check states on start from ping
                        coldLaunchCheckPassed.onNext(false)
                    }

                    AppliesState.AppliesLoading -> {
                        ConsentLog.config { "[ConsentManager] AppliesState -> AppliesLoading" }
                        requestTime = SystemClock.elapsedRealtime()
                        // Starts the 1 s fallback that opens the gate if the request is slow.
                        coldLaunchInitJob = coldLaunchTimeout()
                    }

                    is AppliesState.RequestFailed -> {
                        ConsentLog.config { "[ConsentManager] AppliesState -> RequestFailed(${appliesState.error})" }
                        coldLaunchInitJob?.cancel()
                        // Example: loading started at 5000 ms and ended at 6500 ms, giving 1500
                        // ms, which is more than 1000 ms, so the timeout event is logged.
                        requestTime = SystemClock.elapsedRealtime() - requestTime
                        if (requestTime > COLD_LAUNCH_TIMEOUT) {
                            sendColdLaunchAppliesTimeoutEvent(requestTime)
                        }
                        // A failed request still opens the gate, and the flow continues with the
                        // previously known region.
                        coldLaunchCheckPassed.onNext(true)
                    }

                    is AppliesState.RequestSuccessful -> {
                        ConsentLog.config { "[ConsentManager] AppliesState -> RequestSuccessful(${appliesState.data})" }
                        coldLaunchInitJob?.cancel()
                        requestTime = SystemClock.elapsedRealtime() - requestTime
                        if (requestTime > COLD_LAUNCH_TIMEOUT) {
                            sendColdLaunchAppliesTimeoutEvent(requestTime)
                        } else {
                            // Forced clearing happens only when the response arrived within the
                            // timeout; a late response leaves consent untouched, because the flow
                            // has already continued with the old data.
                            if (appliesState.data.easyGdprForce) {
                                clearConsent()
                            }
                        }
                        // if applies was a success, continue consent flow
                        coldLaunchCheckPassed.onNext(true)
                    }
                }
            }
            .takeWhile { appliesState -> isNotFinalState(appliesState) }
            .launchIn(ConsentScope.default)

        // The persist-on-FINISH subscription is needed only while onboarding is unfinished.
        if (!settings.isInitialCheckPassed().get()) {
            subscribeOnConsentRequestState()
        }

        // Recomputes the request state when a session starts, but only for users who have already
        // passed the initial check.
        sessionTracker.asSessionStateFlow()
            // continue only for a session start once the initial check is passed
            .filter { it == SessionState.STARTED && isInitialCheckPassed() }
            .onEach {
                ConsentLog.fine { "[ConsentManager] check for next show started" }
            }
            .map {
                // ping new region on new session
                updateRegion().await()
                // updateRegion never errors, so startState is always recomputed, using whatever
                // region is current after the refresh.
                startState
            }
            .onEach { _consentRequestState.onNext(it) }
            // stop actions for user who passed onboarding
            .filter { it != ConsentRequestState.FINISH }
            .filter { activityTracker.foregroundActivity?.isConsentActivity() != true }
            .onEach {
                ConsentLog.config { "[ConsentManager] detected update consent should be shown" }
                // Reached only when something is still missing and no consent activity is in the
                // foreground, which avoids stacking a second consent screen.
                consent.showUpdate()
            }
            .launchIn(ConsentScope.default)

        // We automatically accept CCPA if:
        // - Region is detected as US_CA.
        // - User has not a valid CCPA state (Opt-in or Opt-out).
        appliesProvider
            .regionObservable
            .filter { it == Region.US_CA && ccpaManager.state == CcpaConsentState.UNKNOWN }
            .subscribeBy(
                onNext = {
                    ConsentLog.config { "[ConsentManager] CCPA consent accepted" }
                    ccpaManager.state = CcpaConsentState.ACCEPTED
                }
            )

        // Skips the first emission, so only real region changes are logged.
        appliesProvider
            .regionObservable
            .skip(1)
            .distinctUntilChanged()
            .subscribeBy(
                onNext = {
                    logger.logRegionChanged()
                }
            )

        // Holds back ID updates while the first e-privacy and GDPR decisions are both pending, or
        // while the gate is explicitly false. A null gate does not block. skipWhile stops checking
        // after the first pass.
        privacyManager.stateChangedObservable
            .startWith(Unit)
            .skipWhile { (privacyManager.state == EPrivacyConsentState.UNKNOWN && privacyManager.applies && gdprManager.state == GdprConsentState.UNKNOWN) || coldLaunchCheckPassed.value == false }
            .subscribeBy(
                onNext = {
                    updateIdsAccessibleState()
                }
            )

        // Also refreshes ID access once the consent flow completes, because that can happen
        // without any e-privacy state change.
        consentFlowCompletable
            .subscribeBy(onComplete = {
                updateIdsAccessibleState()
            })

        // Logs only real LAT changes after the first emission.
        latProvider.isLatEnabledObservable()
            .skip(1)
            .distinctUntilChanged()
            .subscribeBy(
                onNext = {
                    logger.logLatStateChanged()
                }
            )

        // detect region by IP on network restored if region was detected manually
        if (!connectionManager.isNetworkAvailable()) {
            // Registered only when the device is offline at construction. It fires each time the
            // network is available and the applies request has succeeded, retrying server
            // detection while the region source is MANUAL.
            connectionManager
                .isNetworkAvailableFlow()
                .combine(appliesProvider.appliesState) { networkAvailable, appliesState ->
                    networkAvailable && appliesState is AppliesState.RequestSuccessful
                }
                .filter { it }
                .onEach {
                    if (appliesProvider.regionSource == RegionSource.MANUAL) {
                        detectRegion().subscribeBy(
                            onComplete = {
                                if (appliesProvider.regionSource == RegionSource.SERVER) {
                                    // IDs are refreshed only when detection actually replaced the
                                    // manual region with a server one.
                                    updateIdsAccessibleState()
                                }
                            }
                        )
                    }
                }
                .launchIn(ConsentScope.default)
        }
    }

    /**
     * RequestSuccessful and RequestFailed are terminal; Idle and AppliesLoading are not.
     */
    private fun isNotFinalState(appliesState: AppliesState): Boolean {
        return !(appliesState is AppliesState.RequestSuccessful || appliesState is AppliesState.RequestFailed)
    }

    /**
     * Only logs the duration; nothing else is sent.
     */
    private fun sendColdLaunchAppliesTimeoutEvent(receiveAppliesTook: Long) {
        ConsentLog.info {
            "[ConsentManager] ColdLaunchAppliesTimeoutEvent($receiveAppliesTook)"
        }
    }

    /**
     * Sets up two one-shot subscriptions. The first FINISH stores the initial-check flag, and the
     * first later true from that flag, skipping its current value, logs onboarding as finished.
     * clearConsent calls this again after resetting the flag.
     */
    private fun subscribeOnConsentRequestState() {
        // mark onboarding as passed
        _consentRequestState
            .filter { it == ConsentRequestState.FINISH }
            .firstOrError()
            .subscribeBy(
                onSuccess = {
                    ConsentLog.config { "[ConsentManager] initial check passed" }
                    settings.isInitialCheckPassed().set(true)
                }
            )

        // notify about onboarding passed
        settings.isInitialCheckPassed().asObservable()
            // skip initial value
            .skip(1)
            .filter { it }
            .firstOrError()
            .subscribeBy(
                onSuccess = {
                    logger.logOnboardingFinished()
                }
            )
    }

    /**
     * Launched on AppliesLoading. If it is not cancelled within COLD_LAUNCH_TIMEOUT, it opens the
     * gate and the stored applies data is used.
     */
    private fun coldLaunchTimeout() = ConsentScope.default.launch {
        delay(COLD_LAUNCH_TIMEOUT)
        ConsentLog.warning { "[ConsentManager] Applies: timeout($COLD_LAUNCH_TIMEOUT), used old one" }
        coldLaunchCheckPassed.onNext(true)
    }

    override fun start(): Completable {
        ConsentLog.config { "[ConsentManager] consent flow started" }
        // Example: a returning EU user whose gate is open and whose check has passed skips
        // detection and completes at once; a user whose region is still UNKNOWN always goes
        // through detectRegion.
        return if (appliesProvider.region != Region.UNKNOWN && (isInitialCheckPassed() || appliesProvider.appliesState.isEasyGdprForce())) {
            // skip region detection for already passed users or easy forced gdpr mode
            Completable.complete()
        } else {
            detectRegion()
        }.doOnComplete {
            // Runs after either branch completes, so startState sees the region that was just
            // resolved.
            _consentRequestState.onNext(startState)
        }
    }

    /**
     * Sets whether identification may access the Adjust and Firebase IDs. When e-privacy does not
     * apply, both are allowed.
     */
    private fun updateIdsAccessibleState() {
        if (
            appliesProvider.regionSource == RegionSource.MANUAL &&
            privacyManager.state == EPrivacyConsentState.UNKNOWN
        ) {
            // Skip IDs update if region was detected manually and e-privacy consent state is unknown.
            ConsentLog.config { "[ConsentManager] Skip IDs update: region was detected manually & e-privacy consent state is unknown" }
            // Skipped because a manual region with undecided e-privacy consent does not yet give a
            // basis for setting access.
            return
        }

        ConsentLog.config { "[ConsentManager] Update identification IDs. Gdpr: ${gdprManager.state}. Privacy: ${privacyManager.state}" }

        if (privacyManager.applies) {
            identification.setAdjustIdAccessible(privacyManager.isConsentAccepted(AnalyticsData.ADJUST))
            identification.setFirebaseIdAccessible(privacyManager.isConsentAccepted(AnalyticsData.FIREBASE))
        } else {
            identification.setAdjustIdAccessible(true)
            identification.setFirebaseIdAccessible(true)
        }
    }

    /**
     * Waits up to 3 s. A timeout or error keeps the current region, and an UNKNOWN result is
     * replaced with EU, so the completable does not fail on detection problems.
     */
    private fun detectRegion(
        timeout: Long = TimeUnit.SECONDS.toMillis(3),
    ): Completable {
        ConsentLog.fine { "[ConsentManager] try detect region with timeout=${timeout}ms" }
        return appliesProvider
            .requestRegion()
            .timeout(timeout, TimeUnit.MILLISECONDS)
            .onErrorReturn {
                // we will catch timeout exception here and use fallback
                appliesProvider.region
            }
            .doOnSuccess {
                ConsentLog.config { "[ConsentManager] User region detected: $it" }

                if (it == Region.UNKNOWN) {
                    ConsentLog.config { "[ConsentManager] region detection fallback to ${Region.EU}" }
                    // assign EU region as a fallback value
                    appliesProvider.region = Region.EU
                }
            }
            .ignoreElement()
    }

    /**
     * Uses a shorter 1 s wait. Unlike detectRegion, a timeout or error only completes: the region
     * is left unchanged, with no EU fallback.
     */
    private fun updateRegion(
        timeout: Long = TimeUnit.SECONDS.toMillis(1)
    ): Completable {
        ConsentLog.fine { "[ConsentManager] try update region with timeout=${timeout}ms" }
        return appliesProvider
            .requestRegion()
            .timeout(timeout, TimeUnit.MILLISECONDS)
            .doOnSuccess {
                ConsentLog.config { "[ConsentManager] User region updated: $it" }

                if (it == Region.UNKNOWN) {
                    ConsentLog.config { "[ConsentManager] region detection fallback to ${Region.EU}" }
                    // assign EU region as a fallback value
                    appliesProvider.region = Region.EU
                }
            }
            .ignoreElement()
            .onErrorComplete()
    }

    /**
     * Accepts GDPR, AGAP and e-privacy, then marks the flow finished, which can persist the
     * initial-check flag.
     */
    override fun acceptAllConsent() {
        gdprManager.acceptAll()
        agapManager.acceptAll()
        ConsentLog.config { "[ConsentManager] privacy consent granted" }
        privacyManager.acceptAll()
        setAllConsentProvided()
    }

    /**
     * After Easy acceptance, the ads consent screen is requested only if shouldShowAdsConsent
     * holds; otherwise the flow finishes.
     */
    override fun acceptEasyConsent() {
        ConsentLog.config { "[ConsentManager] easy consent granted" }
        easyManager.state = EasyConsentState.ACCEPTED
        if (shouldShowAdsConsent) {
            _consentRequestState.onNext(ConsentRequestState.SHOW_ADS_CONSENT)
        } else {
            _consentRequestState.onNext(ConsentRequestState.FINISH)
        }
    }

    /**
     * Pushing FINISH triggers the persistence subscription if it is still active.
     */
    override fun setAllConsentProvided() {
        ConsentLog.config { "[ConsentManager] final consent provided" }
        _consentRequestState.onNext(ConsentRequestState.FINISH)
    }

    /**
     * Resets every agreement and the stored flag, then resubscribes so the next FINISH stores the
     * flag again.
     */
    private fun clearConsent() {
        ConsentLog.warning { "[ConsentManager] clearConsent" }
        privacyManager.clear()
        agapManager.clear()
        gdprManager.clear()
        ccpaManager.clear()
        settings.isInitialCheckPassed().set(false)
        subscribeOnConsentRequestState()
    }

    companion object {
        /**
         * 1000 ms, shared by the cold-launch timeout and the late-response check.
         */
        private val COLD_LAUNCH_TIMEOUT = TimeUnit.SECONDS.toMillis(1)
    }
}
