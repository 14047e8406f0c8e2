package com.lorrafen.lifecycle.session

import com.lorrafen.PublicApi
import kotlinx.coroutines.flow.Flow

/**
 * Contains detailed information about session state.
 */
@PublicApi
public interface Session {

    /**
     * Unique session identifier.
     */
    public val id: Int

    /**
     * Session sequence number for current app version.
     */
    public val versionId: Int

    /**
     * Current session state.
     */
    public val state: Int

    /**
     * Flow which produce session states.
     */
    public fun asFlow(): Flow<Int>

    /**
     * Indicates that session is active.
     */
    public fun isActive(): Boolean

}
