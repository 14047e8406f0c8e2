/*
 * Mutable per-match record that starts with an empty id, zero times and active set to false.
 */
package com.velsavio.hubbleandroidsdk.businesslayer

class MatchState(val matchDelegate: MatchDelegate,
                 val handlerDelegate: HandlerDelegate) {
    var matchId = ""
    var startTimeMillis: Long = 0
    var endTimeMillis: Long = 0
    var active = false
}
