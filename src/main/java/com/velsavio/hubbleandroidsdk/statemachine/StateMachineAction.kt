package com.velsavio.hubbleandroidsdk.statemachine

import com.velsavio.hubbleandroidsdk.event.response.HubbleResponse
import com.velsavio.hubbleandroidsdk.event.response.ResponseCallbacks
import com.velsavio.hubbleandroidsdk.http.SchemaMetadata
import com.velsavio.hubbleandroidsdk.servercontent.Filter

/**
 * The different actions that can be performed on the state machine
 * All of them can be triggered at any state, it is the state machine that decides
 * if it is possible to do it according to its state or not
 */
sealed class StateMachineAction {

    /**
     * The state machine performs a setup action
     */
    class SetupAction(val configuration: Configuration) : StateMachineAction() {
        /**
         * Every action overrides toString with a fixed name, so logging an action never prints its
         * fields, such as the payload, user id or session id.
         */
        override fun toString(): String {
            return "Setup"
        }
    }

    /**
     * The state machine is notified that the app goes to background
     */
    object AppGoingToBackgroundAction : StateMachineAction() {
        /**
         * Singleton actions carry no data; the name is the only thing toString can show.
         */
        override fun toString(): String {
            return "AppGoingToBackground"
        }
    }

    /**
     * The state machine is notified that the app comes to foreground
     */
    object AppComingToForegroundAction : StateMachineAction() {
        override fun toString(): String {
            return "AppComingToForeground"
        }
    }

    /**
     * The state machine is notified to start session with the parameters
     */
    class StartSessionAction(val userId: String, val sessionId: String) : StateMachineAction() {
        /**
         * Only the action name is returned here; the user id and session id stay out of log
         * output.
         */
        override fun toString(): String {
            return "StartSession"
        }
    }

    /**
     * The state machine is notified to end the session
     */
    object EndSessionAction : StateMachineAction() {
        override fun toString(): String {
            return "EndSession"
        }
    }

    /**
     * The state machine is notified to start a match
     */
    object StartMatchAction : StateMachineAction() {
        override fun toString(): String {
            return "StartMatch"
        }
    }

    /**
     * The state machine is notified to end the match
     */
    object EndMatchAction : StateMachineAction() {
        override fun toString(): String {
            return "EndMatch"
        }
    }

    /**
     * The state machine is notified to send an event with the payload and metadata provided.
     */
    @Suppress("ArrayInDataClass")
    class SendEventAction(
        val payload: String,
        val schemaMetadata: SchemaMetadata,
        val responseHandler: ResponseCallbacks,
    ) :
        StateMachineAction() {
        /**
         * The payload and response handler are left out of the text, so a log line stays short
         * whatever the event size.
         */
        override fun toString(): String {
            return "SendEvent"
        }
    }

    /**
     * The state machine is notified to request server content with the payload and metadata provided.
     */
    @Suppress("ArrayInDataClass")
    class RequestServerContentAction(
        val payload: String,
        val schemaMetadata: SchemaMetadata,
        val filters: Array<Filter>?,
        val callback: ((HubbleResponse) -> Unit)?
    ) : StateMachineAction() {
        /**
         * The filters array and callback are not printed; an array would only show its identity
         * hash anyway.
         */
        override fun toString(): String {
            return "RequestServerContent"
        }
    }

    /**
     * This replaces the pending user id with that one
     */
    class ReplacePendingUserIdAction(val newUserId: String) : StateMachineAction() {
        /**
         * The new user id is kept out of the string, as with StartSession.
         */
        override fun toString(): String {
            return "ReplacePendingUserId"
        }
    }
}
