/*
 * Mutable session record with its delegates; the start and last-active times begin at zero and the
 * background flag at false.
 */
package com.velsavio.hubbleandroidsdk.businesslayer

class SessionState(val sessionDelegate: SessionDelegate,
                   val handlerDelegate: HandlerDelegate) {
    var startTimeMillis: Long = 0
    var lastActiveMillis: Long = 0
    var inBackground = false
}
