/*
 * Declares the stored EUID preference that identification settings expose.
 */
package com.lorrafen.identification.settings

import com.lorrafen.rx.EasyRxPreference

interface IdentificationSettings {
    val euid: EasyRxPreference<String>
}
