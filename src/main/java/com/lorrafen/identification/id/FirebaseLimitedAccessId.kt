/*
 * Supplies the Firebase Installations id to the base class, emitting the default first so
 * subscribers get a value before access is set.
 */
package com.lorrafen.identification.id

import com.google.firebase.installations.FirebaseInstallations
import kotlinx.coroutines.tasks.await

internal class FirebaseLimitedAccessId : BaseLimitedAccessId(tag = "FirebaseId") {

    init {
        idSubject.onNext(defaultIdValue)
    }

    override suspend fun getId(): String {
        return FirebaseInstallations.getInstance().id.await()
    }
}
