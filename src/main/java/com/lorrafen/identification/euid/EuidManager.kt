/*
 * Stores the external user id in settings and exposes it both as a property and as an observable.
 * Writes of empty strings or of the current value are ignored.
 */
package com.lorrafen.identification.euid

import com.lorrafen.identification.log.IdentificationLog
import com.lorrafen.identification.settings.IdentificationSettings
import io.reactivex.Observable
import java.util.logging.Level

internal class EuidManager(
    private val settings: IdentificationSettings
) : EuidManagerApi {

    override var euid: String
        get() = settings.euid.get()
        set(value) {
            if (!value.isValidEuid()) return
            // The lock makes the compare-and-set atomic, so two concurrent setters on this
            // instance cannot both store and log the same change.
            synchronized(this) {
                if (value != settings.euid.get()) {
                    settings.euid.set(value)
                    if (IdentificationLog.isEnabled) {
                        IdentificationLog.logger.log(Level.FINE, "[EUID] euid updated, value = $value")
                    }
                }
            }
        }

    override val euidObservable: Observable<String>
        get() = settings.euid.asObservable()

    /**
     * Validates EUID value. Any non-empty strings are accepted.
     */
    private fun String.isValidEuid() = length > 0
}
