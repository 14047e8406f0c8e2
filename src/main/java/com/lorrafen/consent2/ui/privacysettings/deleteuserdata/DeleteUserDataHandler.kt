/*
 * Declares user data deletion as an RxJava Completable that either completes or signals an error.
 */
package com.lorrafen.consent2.ui.privacysettings.deleteuserdata

import io.reactivex.Completable

interface DeleteUserDataHandler {
    fun deleteUserData() : Completable
}
