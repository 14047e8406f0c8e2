/*
 * Carries out state machine actions while the app is in the foreground, working directly on the
 * delegate's state handler, its session and match session, and the global values kept on Hubble.
 * Session start and end behave differently for the Standard and Advanced configuration types.
 * Events go either to a plain enqueue or, when a callback is set or the event is VIP, through an
 * enqueue-and-send coroutine with an optional timeout job. Going to the background closes the
 * match and session reports. Coming to the foreground is not supported here and is logged as an
 * error.
 */
package com.velsavio.hubbleandroidsdk.statemachine.state

import android.os.SystemClock
import com.velsavio.hubbleandroidsdk.Hubble
import com.velsavio.hubbleandroidsdk.event.Content
import com.velsavio.hubbleandroidsdk.event.EventKey
import com.velsavio.hubbleandroidsdk.event.enqueueAndSend
import com.velsavio.hubbleandroidsdk.event.response.ErrorResponse
import com.velsavio.hubbleandroidsdk.logger.LogLevel
import com.velsavio.hubbleandroidsdk.servercontent.request.ServerContentRequest
import com.velsavio.hubbleandroidsdk.statemachine.ConfigurationType
import com.velsavio.hubbleandroidsdk.statemachine.ServerContentCallback
import com.velsavio.hubbleandroidsdk.statemachine.StateMachineAction
import kotlinx.coroutines.launch

/**
 * State while the app is in the foreground; actions are carried out directly.
 */
internal class ReadyState(state: ContextState) : ContextState(state) {

    override val stateName: String = "Ready"

    override fun handleAction(action: StateMachineAction) {
        super.handleAction(action)
        // Each branch acts immediately, unlike PausedState, which stores most of these actions as
        // triggers.
        when (action) {
            is StateMachineAction.SetupAction -> context.stateHandler.configure(action.configuration)

            is StateMachineAction.StartSessionAction -> {
                // The sessionId is used only by the Advanced branch; Standard derives the session
                // through onUserChanged.
                val userId: String = action.userId
                val sessionId: String = action.sessionId
                with(context) {
                    when (configurationType) {
                        ConfigurationType.Standard -> {
                            with(stateHandler) {
                                // The safe calls skip the init reports when there is no session or
                                // delegate, but onUserChanged still runs afterwards.
                                session?.sessionDelegate?.reportInitEvent?.invoke()
                                session?.sessionDelegate?.reportClientInitEvent?.invoke()
                                onUserChanged(userId)
                            }
                        }

                        // Advanced configuration skips session reporting and only stores the given
                        // ids.
                        ConfigurationType.Advanced -> {
                            // Advanced configuration writes both ids straight onto Hubble without
                            // any reporting.
                            Hubble.userId = userId
                            Hubble.sessionId = sessionId
                        }
                    }
                }
            }

            is StateMachineAction.EndSessionAction -> {
                with(context) {
                    // The session end is reported before any ids are cleared, so the report still
                    // sees the current user and session.
                    if (configurationType == ConfigurationType.Standard) {
                        stateHandler.reportSessionEnd()
                    }

                    // The user id is cleared for both configuration types.
                    Hubble.userId = ""

                    // With a session, the timestamps are zeroed and the id is cleared through the
                    // handler delegate. With no session, the fallback in run clears
                    // Hubble.sessionId.
                    stateHandler.session?.apply {
                        startTimeMillis = 0L
                        lastActiveMillis = 0L
                        handlerDelegate.setSessionId("")
                        inBackground = false
                    } ?: run {
                        // without a session object the session id is cleared on Hubble directly
                        Hubble.sessionId = ""
                    }
                }
            }

            is StateMachineAction.StartMatchAction -> {
                // A second start while a match is active is ignored with a warning rather than
                // replacing the match id.
                if (context.stateHandler.hasActiveMatch()) {
                    Hubble.logger.log(LogLevel.WARN, "Ignoring onMatchStart request. Match is already ongoing.")
                } else {
                    // A new match gets a unique id and an elapsed-realtime start; if matchSession
                    // is null, nothing happens and nothing is logged.
                    context.stateHandler.matchSession?.let {
                        it.matchId = it.handlerDelegate.getUniqueId()
                        it.startTimeMillis = SystemClock.elapsedRealtime()
                    }
                }
            }

            is StateMachineAction.EndMatchAction -> {
                with(context.stateHandler) {
                    if (hasActiveMatch()) {
                        // The match end is reported before the fields are reset, so the report is
                        // built from the live match values.
                        reportMatchEnd()
                        matchSession?.apply {
                            matchId = ""
                            startTimeMillis = 0L
                            endTimeMillis = 0L
                            active = false
                        }
                    } else {
                        Hubble.logger.log(LogLevel.WARN, "Ignoring onMatchEnd request. Match has not been started.")
                    }
                }
            }

            is StateMachineAction.RequestServerContentAction -> {
                // The request key is assembled from Hubble's current ids and environment
                // properties at the moment the action runs. Null filters become an empty array,
                // and the action's callback is wrapped in a ServerContentCallback.
                with(context.stateHandler) {
                    httpClient.sendEvent(
                        key = EventKey(
                            userId = Hubble.userId,
                            sessionId = Hubble.sessionId,
                            secretKey = Hubble.environmentProperties.secretKey,
                            apiKey = Hubble.environmentProperties.apiKey,
                            environment = Hubble.environmentProperties.environment,
                            appName = Hubble.environmentProperties.appName,
                            businessUnit = Hubble.environmentProperties.businessUnit,
                        ),
                        data = ServerContentRequest(
                            userId = Hubble.userId,
                            serverContentSchema = action.schemaMetadata.name,
                            schemaVersion = action.schemaMetadata.version,
                            properties = action.payload,
                            filters = action.filters ?: emptyArray()
                        ),
                        callback = ServerContentCallback(action.callback)
                    )
                }
            }

            is StateMachineAction.SendEventAction -> {
                // The key captures the user and session ids current when the action is handled,
                // not when the event was created.
                val eventKey = EventKey(
                    userId = Hubble.userId,
                    sessionId = Hubble.sessionId,
                    secretKey = Hubble.environmentProperties.secretKey,
                    apiKey = Hubble.environmentProperties.apiKey,
                    environment = Hubble.environmentProperties.environment,
                    appName = Hubble.environmentProperties.appName,
                    businessUnit = Hubble.environmentProperties.businessUnit,
                )

                with(action.responseHandler) {
                    // The tracked path is taken if either response callback is set or the schema
                    // name counts as VIP; otherwise the event is only enqueued below.
                    if (onResponse != null || onError != null ||
                        Hubble.isEventVIP(action.schemaMetadata.name)
                    ) {
                        with(Hubble.eventQueue) {
                            val payload = action.payload
                            val schemaMetadata = action.schemaMetadata
                            val content = Content(schemaMetadata.name, payload, schemaMetadata)
                            // Under the pending-user placeholder, the event is enqueued but not
                            // sent, and only onResponse receives the UserIdPending error; onError
                            // is not called.
                            if (eventKey.userId == "_HUBBLE_LOCAL_PENDING_USERID_") {
                                // don't send the event
                                enqueue(eventKey, content)

                                // Let the developer know that the event wasn't sent
                                onResponse?.invoke(
                                    ErrorResponse(
                                        ErrorResponse.Reason.UserIdPending
                                    )
                                )
                            } else {
                                // Sending runs in the event queue's coroutine scope; this@with
                                // passes the event queue itself to enqueueAndSend.
                                scope.launch {
                                    enqueueAndSend(this@with, eventKey, action.responseHandler, content)
                                }

                                // if applicable, cancel response request if timeout is reached
                                if (hasTimeout()) {
                                    timeoutMillis?.let { timeoutMillis ->
                                        timeoutMillis.toLong()
                                        // The timeout job is kept on the response handler and runs
                                        // awaitTimeout in the same scope as the send.
                                        action.responseHandler.timeoutJob = scope.launch {
                                            awaitTimeout()
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // simple event submission
                        Hubble.eventQueue.enqueue(
                            key = eventKey,
                            content = Content(
                                name = action.schemaMetadata.name,
                                jsonContent = action.payload,
                                schemaMetadata = action.schemaMetadata,
                            )
                        )
                    }
                }
            }

            is StateMachineAction.AppGoingToBackgroundAction -> {
                // The stop callback runs first, then pending events are sent before the match and
                // session are closed.
                Hubble.onStopCallback()
                with(context.stateHandler) {
                    sendPendingEvents()
                    if (hasActiveMatch()) {
                        // The match end time is stamped with elapsed realtime before
                        // reportMatchEnd, so the report sees it; the match fields are not cleared
                        // here.
                        matchSession?.apply {
                            active = true
                            endTimeMillis = SystemClock.elapsedRealtime()
                        }
                        reportMatchEnd()
                    }

                    if (context.configurationType == ConfigurationType.Standard) {
                        // In Standard configuration the session is flagged as in background and
                        // its last-active time recorded before its end is reported.
                        session?.apply {
                            inBackground = true
                            lastActiveMillis = SystemClock.elapsedRealtime()
                        }
                        reportSessionEnd()
                    }
                }
            }

            is StateMachineAction.ReplacePendingUserIdAction -> {
                // In the foreground, the new user id is applied at once instead of being queued as
                // a trigger.
                context.stateHandler.setUserId(action.newUserId)
            }

            is StateMachineAction.AppComingToForegroundAction -> reportUnsupported(action)
        }
    }

    /**
     * Nothing remains to clean up for supported actions; the foreground action is reported as
     * unsupported here as well as in handleAction.
     */
    override fun onCleanUp(action: StateMachineAction) {
        super.onCleanUp(action)
        when (action) {
            is StateMachineAction.SetupAction,
            is StateMachineAction.StartSessionAction,
            is StateMachineAction.EndSessionAction,
            is StateMachineAction.StartMatchAction,
            is StateMachineAction.EndMatchAction,
            is StateMachineAction.RequestServerContentAction,
            is StateMachineAction.SendEventAction,
            is StateMachineAction.AppGoingToBackgroundAction,
            is StateMachineAction.ReplacePendingUserIdAction,
            -> Unit

            // unsupported actions
            is StateMachineAction.AppComingToForegroundAction -> reportUnsupported(action)
        }
    }
}
