/*
 * Shared state handling for consent managers. State lives in a persisted settings preference, and
 * each assignment stores it, stamps modification times, then emits Unit on a PublishSubject.
 * Subclasses may emit without writing via onStateChanged, or override
 * shouldTriggerLastModifiedDateUpdate to leave the last-modified time alone.
 */
package com.lorrafen.consent2.agreement

import com.lorrafen.utils.CalendarProvider
import io.reactivex.subjects.PublishSubject

abstract class BaseConsentManagerImpl<ConsentState : BaseConsentState>(
    private val settings: BaseConsentSettings<ConsentState>,
    protected val calendar: CalendarProvider
) : BaseConsentManager<ConsentState> {

    private val statePreference = settings.state
    private val stateChangedSubject: PublishSubject<Unit> = PublishSubject.create()

    override val stateChangedObservable = stateChangedSubject

    override var state: ConsentState
        get() = statePreference.get()
        set(value) {
            // Read once so that the first and last timestamps are equal after the very first
            // write.
            val nowTimestamp = calendar.nowTimestamp()
            statePreference.set(value)
            if (!settings.firstModifiedTimestamp.isSet()) {
                settings.firstModifiedTimestamp.set(nowTimestamp)
            }
            if (shouldTriggerLastModifiedDateUpdate()) {
                settings.lastModifiedTimestamp.set(nowTimestamp)
            }
            onStateChanged()
        }

    override val lastModifiedTimestamp: Long
        get() = settings.lastModifiedTimestamp.get()

    protected open fun shouldTriggerLastModifiedDateUpdate(): Boolean = true

    protected fun onStateChanged() {
        stateChangedSubject.onNext(Unit)
    }

}
