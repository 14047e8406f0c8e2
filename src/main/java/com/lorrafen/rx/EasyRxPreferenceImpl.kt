/*
 * Adapts a RxSharedPreferences Preference to EasyRxPreference by forwarding every call unchanged
 * to the wrapped instance; it keeps no state of its own, so defaults and emissions all come from
 * that Preference.
 */
package com.lorrafen.rx

import com.f2prateek.rx.preferences2.Preference
import io.reactivex.Observable

class EasyRxPreferenceImpl<T : Any>(
    private val preference: Preference<T>
) : EasyRxPreference<T> {

    override fun isSet(): Boolean {
        return preference.isSet
    }

    override fun get(): T {
        return preference.get()
    }

    override fun set(value: T) {
        preference.set(value)
    }

    override fun asObservable(): Observable<T> {
        return preference.asObservable()
    }

    override fun delete() {
        preference.delete()
    }
}
