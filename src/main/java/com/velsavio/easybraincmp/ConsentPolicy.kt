/*
 * Maps consent policy codes to enum values, with null or unknown codes giving UNKNOWN.
 */
package com.velsavio.easybraincmp

enum class ConsentPolicy(val value: Int) {
    UNKNOWN(-1),
    NON_EU(1),
    GDPR(2),
    CCPA(3);

    companion object {
        fun fromInt(value: Int?) = ConsentPolicy.values().firstOrNull { value != null && it.value == value } ?: UNKNOWN
    }
}
