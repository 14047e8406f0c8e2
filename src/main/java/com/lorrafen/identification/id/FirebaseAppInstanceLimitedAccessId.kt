/*
 * Supplies the Firebase Analytics app instance id to the base class, seeding the default so
 * subscribers see a value before access is decided.
 */
package com.lorrafen.identification.id

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.tasks.await

internal class FirebaseAppInstanceLimitedAccessId(
    private val context: Context
) : BaseLimitedAccessId(tag = "FirebaseAppInstanceId") {

    init {
        idSubject.onNext(defaultIdValue)
    }

    override suspend fun getId(): String {
        return FirebaseAnalytics.getInstance(context)
            .appInstanceId
            .await() ?: ""
    }
}
