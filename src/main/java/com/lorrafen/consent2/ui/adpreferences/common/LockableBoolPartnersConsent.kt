/*
 * Exposes partner consent as a read-only Map while keeping a second map of the user's own choices.
 * Bulk updates overwrite both maps until setUserSelectedConsent locks them. After that, a partner
 * is true only when the new value and the stored user choice are both true.
 */
package com.lorrafen.consent2.ui.adpreferences.common

import java.util.HashMap

internal class LockableBoolPartnersConsent<IdType : Any, ListType>(
    private val boolPartnersConsent: MutableMap<IdType, Boolean>,
) : Map<IdType, Boolean> by boolPartnersConsent {

    /**
     * The user's choices start as a copy of the initial consent.
     */
    private val userSelectedBoolPartnersConsent: MutableMap<IdType, Boolean> = HashMap(boolPartnersConsent)

    private var lockBoolPartnersConsent: Boolean = false

    fun setConsentNoLock(key: IdType, value: Boolean) {
        if (!lockBoolPartnersConsent) {
            userSelectedBoolPartnersConsent[key] = value
            boolPartnersConsent[key] = value
        } else {
            // Elvis binds tighter than &&. With value true, a stored false stays false, and a
            // missing key gives false.
            boolPartnersConsent[key] = value && userSelectedBoolPartnersConsent[key] ?: false
        }
    }

    fun setUserSelectedConsent(key: IdType, value: Boolean) {
        userSelectedBoolPartnersConsent[key] = value
        boolPartnersConsent[key] = value
        lockBoolPartnersConsent = true
    }

    fun recalculateConsent(
        boolPartnerList: Iterable<ListType>,
        getIdFunction: (ListType) -> IdType,
        allPurposesEnabled: Boolean,
        ignoreUserChoice: Boolean,
    ) {
        // With ignoreUserChoice, every listed partner resets to allPurposesEnabled, both maps are
        // overwritten, and the lock ends.
        if (ignoreUserChoice) {
            lockBoolPartnersConsent = false
        }
        if (!lockBoolPartnersConsent) {
            boolPartnerList.forEach {
                userSelectedBoolPartnersConsent[getIdFunction(it)] = allPurposesEnabled
                boolPartnersConsent[getIdFunction(it)] = allPurposesEnabled
            }
        } else {
            boolPartnerList.forEach {
                boolPartnersConsent[getIdFunction(it)] =
                    allPurposesEnabled && userSelectedBoolPartnersConsent[getIdFunction(it)] ?: false
            }
        }
    }

    fun clear() {
        lockBoolPartnersConsent = false
        userSelectedBoolPartnersConsent.clear()
        boolPartnersConsent.clear()
    }
}
