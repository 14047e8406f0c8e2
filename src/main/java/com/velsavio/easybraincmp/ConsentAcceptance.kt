/*
 * Maps consent acceptance codes to enum values, and null or unmatched codes fall back to UNKNOWN.
 */
package com.velsavio.easybraincmp

enum class ConsentAcceptance(val value: Int) {
    UNKNOWN(-1),
    ACCEPTED(1),
    REJECTED(2),
    PARTIAL(3);

    companion object {
        fun fromInt(value: Int?) = ConsentAcceptance.values().firstOrNull { value != null && it.value == value } ?: UNKNOWN
    }
}
