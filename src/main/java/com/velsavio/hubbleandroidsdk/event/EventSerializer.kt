package com.velsavio.hubbleandroidsdk.event

/**
 * How the persisted queue is written: DEBUG_MODE indents it for reading.
 */
internal object EventSerializer {
    const val DEBUG_MODE = false
}
