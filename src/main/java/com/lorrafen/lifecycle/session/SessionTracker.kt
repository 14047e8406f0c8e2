package com.lorrafen.lifecycle.session

import com.lorrafen.PublicApi
import kotlinx.coroutines.flow.Flow

/**
 * Tracks application session. Current session is considered ran when application runs in foreground
 * or stopped less than [sessionTimeout] ago.
 */
@PublicApi
public interface SessionTracker {

    /**
     * Current session.
     */
    public val session: Session

    /**
     * Session timeout. How much should app be stopped to finish current session.
     */
    public var sessionTimeout: Long

    /**
     * Flow which produce current [Session].
     */
    public fun asFlow(): Flow<Session>

    /**
     * Flow which produce [Session.state].
     */
    @SessionState
    public fun asSessionStateFlow(): Flow<Int>

    /**
     * Flow which produce true or false session value.
     * Works identical to [isSessionActive]. It's just flow version.
     */
    public fun asSimpleFlow(): Flow<Boolean>

    /**
     * Indicates that session is active.
     * Works identical to [asSimpleFlow], but directly.
     */
    public fun isSessionActive(): Boolean

}
