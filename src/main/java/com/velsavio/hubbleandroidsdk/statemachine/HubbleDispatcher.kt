/*
 * HubbleDispatcher keeps optional session and match state built by configure, turns their recorded
 * times into durations for their delegates, and buffers trigger events that it later replays into
 * the Hubble facade. Until configure has run, session and matchSession stay null, so the session
 * and match methods do nothing or return false. processTriggers runs up to 30 queued triggers in
 * order, records a metric when more were waiting, and then empties the queue. The event-queue
 * methods act on the shared Hubble.eventQueue, not on this class's own triggerQueue.
 */
package com.velsavio.hubbleandroidsdk.statemachine

import android.os.SystemClock
import com.velsavio.hubbleandroidsdk.Hubble
import com.velsavio.hubbleandroidsdk.businesslayer.EventQueue
import com.velsavio.hubbleandroidsdk.businesslayer.HandlerDelegate
import com.velsavio.hubbleandroidsdk.businesslayer.MatchState
import com.velsavio.hubbleandroidsdk.businesslayer.SessionState
import com.velsavio.hubbleandroidsdk.datadog.DatadogClient
import com.velsavio.hubbleandroidsdk.datadog.DatadogMetrics
import com.velsavio.hubbleandroidsdk.http.ContentSender
import java.lang.ref.WeakReference
import kotlin.math.min

/**
 * queueLimit is only passed to the shared Hubble.eventQueue in init; this class keeps no copy of
 * it.
 */
class HubbleDispatcher(queueLimit: Int) {

    // Events that are processed in queue-ish
    private val triggerQueue = EventQueue()

    // Client used to send the content to the server
    internal val httpClient = ContentSender()

    /**
     * Set only when configure receives a StandardConfiguration; other configuration types leave
     * any earlier value in place.
     */
    var session: SessionState? = null
        private set

    /**
     * Set only when the configuration has a non-null matchDelegate; otherwise any earlier match
     * state is kept.
     */
    var matchSession: MatchState? = null
        private set

    init {
        Hubble.eventQueue.setQueueLimit(queueLimit)
    }

    // setup methods
    fun configure(configuration: Configuration) {
        (Hubble).also {
            it.environmentProperties = configuration.environmentProperties
            // The context is held weakly, so autofill does not keep it from being garbage
            // collected.
            it.autofill.context = WeakReference(configuration.context)

            DatadogMetrics.client.value.let {
                it.configuration = DatadogMetrics.buildConfiguration()
            }
        }

        configuration.matchDelegate?.let {
            matchSession = MatchState(it, HandlerDelegate.instance)
        }

        if (configuration is StandardConfiguration) {
            session = SessionState(configuration.sessionDelegate, HandlerDelegate.instance)
        }
    }

    // match methods
    internal fun setUserId(newUserId: String) {
        Hubble.userId = newUserId

        // The user id is assigned first and only then is the queue told to update its pending
        // events.
        Hubble.eventQueue.updatePendingUserId()
    }

    internal fun flushEventQueue() {
        val eventQueue = Hubble.eventQueue
        // The pending job is cleared before the persisted queue is loaded; sendPendingEvents does
        // the same clear but then saves instead.
        eventQueue.clearJob()
        eventQueue.loadPersistedQueue()
    }

    internal fun reportMatchEnd() {
        matchSession?.let { matchState ->
            val endTime = if (matchState.active) matchState.endTimeMillis else SystemClock.elapsedRealtime()
            val duration = endTime - matchState.startTimeMillis
            matchState.matchDelegate.reportMatchEvent(matchState.matchId, duration / 1000, duration.toDouble() / 1000)
        }
    }

    internal fun hasActiveMatch(): Boolean {
        // Returns true only when a match state exists and its matchId is non-empty; a missing
        // state or a null id gives false.
        return matchSession?.matchId?.isNotEmpty() ?: false
    }

    // session methods
    internal fun reportSessionEnd() {
        session?.let { sessionState ->
            val endTime =
                if (sessionState.inBackground) sessionState.lastActiveMillis else SystemClock.elapsedRealtime()
            val duration = endTime - sessionState.startTimeMillis
            sessionState.sessionDelegate.reportSessionEvent(duration / 1000)
        }
    }

    internal fun isBackgroundSessionExpired(): Boolean {
        return session?.let { sesh ->
            val idleTime = SystemClock.elapsedRealtime() - sesh.lastActiveMillis
            val backgroundTimeLimit = sesh.handlerDelegate.getBackgroundSessionTimeLimitMillis().toLong()
            idleTime > backgroundTimeLimit
        } ?: false
    }

    // additional events methods
    internal fun sendPendingEvents() {
        val eventQueue = Hubble.eventQueue
        eventQueue.clearJob()
        eventQueue.saveQueue()
    }

    internal fun onUserChanged(userId: String) {
        // The user id is updated even when no session exists; only the session id rotation depends
        // on a session.
        Hubble.userId = userId
        session?.let { sesh ->
            val delegate = sesh.handlerDelegate

            // The start time is reset so that a later reportSessionEnd measures from this user
            // change.
            sesh.startTimeMillis = SystemClock.elapsedRealtime()
            // The old id is read before the new one is stored, so the delegate receives both
            // values.
            val previousSessionId = delegate.getSessionId()
            val updatedSessionId = delegate.getUniqueId()
            delegate.setSessionId.invoke(updatedSessionId)

            sesh.sessionDelegate.onSessionChanged(previousSessionId, updatedSessionId)
        }
    }

    /**
     * Provides a method for adding events into the trigger queue.
     *
     * @param trigger Events that are added for processing
     */
    internal fun addTrigger(trigger: EventQueue.Event) {
        triggerQueue.events.add(trigger)
    }

    internal fun processTriggers() {

        // This is the live list, not a copy, so the clear at the end empties the queue itself.
        val events = triggerQueue.events

        // DatadogMetrics Start
        if (events.size > 30) {
            // Fires only above 30 queued triggers. Example: with 45 queued, the counter is tagged
            // queue_size=45, the first 30 are handled and the other 15 are cleared without
            // running.
            DatadogMetrics.recordCounter(
                "triggersqueue_limit_exceeded",
                eventTags = listOf(DatadogClient.Tag("queue_size", events.size.toString())),
                sampleRate = DatadogClient.SampleRate.HundredPercent
            )
        }
        // DatadogMetrics End

        // At most 30 triggers are handled; the whole queue is cleared afterwards
        events
            .subList(0, min(30, events.size))
            .forEach {
                // Each trigger type maps to exactly one Hubble call, made in queue order.
                when (it) {
                    is EventQueue.ConfigurationEvent -> Hubble.setup(it.configuration)
                    // The paused state stores a match start as StopEvent, a match end as StartEvent
                    // and a session end as FlushEvent.
                    is EventQueue.StopEvent -> Hubble.onMatchStart()
                    is EventQueue.StartEvent -> Hubble.onMatchEnd()
                    is EventQueue.FlushEvent -> Hubble.endSession()
                    is EventQueue.UserSessionEvent -> Hubble.startSession(it.userId, it.sessionId)
                    is EventQueue.UserChangedEvent -> Hubble.replacePendingUserId(it.newUserId)
                }
            }

        events.clear()
    }
}
