/*
 * Defines the event kinds: three stateless singletons and three that carry user, session or
 * configuration data.
 */
package com.velsavio.hubbleandroidsdk.businesslayer

import com.velsavio.hubbleandroidsdk.statemachine.Configuration

class EventQueue {
    object FlushEvent : Event
    object StartEvent : Event
    object StopEvent : Event
    class UserChangedEvent(val newUserId: String) : Event
    class UserSessionEvent(val userId: String, val sessionId: String) : Event
    class ConfigurationEvent(val configuration: Configuration) : Event

    interface Event

    /**
     * Plain mutable list with no locking, deduplication or ordering rules of its own.
     */
    val events = ArrayList<Event>()
}
