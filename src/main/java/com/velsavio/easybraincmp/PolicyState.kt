/*
 * Mutable holder pairing a consent policy with its acceptance, both starting as UNKNOWN.
 */
package com.velsavio.easybraincmp

class PolicyState {

    var name = ConsentPolicy.UNKNOWN

    var acceptance = ConsentAcceptance.UNKNOWN
}
