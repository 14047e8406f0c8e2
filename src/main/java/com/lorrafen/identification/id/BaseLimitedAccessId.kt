/*
 * Publishes an identifier while access is granted and a default value otherwise. setAccessible
 * either launches a retried fetch through the subclass getId on the IO dispatcher or emits the
 * default at once. Both paths push into a one-element replay subject that id exposes, and two
 * atomic flags track the access state and whether any state was applied.
 */
package com.lorrafen.identification.id

import com.lorrafen.identification.coroutines.IdentificationScope
import com.lorrafen.identification.log.IdentificationLog
import com.lorrafen.utils.retryWhen
import io.reactivex.Observable
import io.reactivex.subjects.ReplaySubject
import io.reactivex.subjects.Subject
import java.util.concurrent.atomic.AtomicBoolean
import java.util.logging.Level
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal abstract class BaseLimitedAccessId(
    protected val defaultIdValue: String = "",
    protected val tag: String
) : LimitedAccessId {

    protected val idAccessDetermined = AtomicBoolean(false)
    protected val isIdAccessible = AtomicBoolean(false)

    /**
     * Replays only the latest value to new subscribers. It is serialized because the fetch
     * coroutine and callers of setAccessible can emit from different threads.
     */
    protected var idSubject: Subject<String> = ReplaySubject.createWithSize<String>(1).toSerialized()
    override val id: Observable<String> = idSubject.hide()

    protected open val retryRules: LongArray = longArrayOf(5L, 15L, 30L, 300L)

    /** Fetches the id value from its source */
    protected abstract suspend fun getId(): String

    override fun setAccessible(access: Boolean) {
        // Proceeds when the flag actually flips or no state was yet recorded. For example, a first
        // setAccessible(false) fails the swap because the flag already holds false, but still
        // emits the default.
        val flipped = isIdAccessible.compareAndSet(!access, access)
        val firstDetermination = !idAccessDetermined.getAndSet(true)
        if (flipped || firstDetermination) {
            if (IdentificationLog.isEnabled) {
                IdentificationLog.logger.log(Level.CONFIG, "$tag accessible = $access")
            }
            if (access) {
                IdentificationScope.main.launch {
                    val id = getIdInternal()
                    // Access may be revoked while the fetch runs, so the result is dropped in that
                    // case; an empty id also falls back to the default.
                    val validId = if (isIdAccessible.get() && id.isNotEmpty()) id else defaultIdValue
                    idSubject.onNext(validId)
                }
            } else {
                idSubject.onNext(defaultIdValue)
            }
        }
    }


    private suspend fun getIdInternal(): String = withContext(Dispatchers.IO) {
        return@withContext try {
            retryWhen(retryRules, true, { delay: Long ->
                if (IdentificationLog.isEnabled) {
                    IdentificationLog.logger.log(Level.CONFIG, "$tag will retry in $delay(s)")
                }
            }) {
                val id = getId()
                if (IdentificationLog.isEnabled) {
                    IdentificationLog.logger.log(Level.FINE, "$tag: $id")
                }
                id
            }
        } catch (e: Exception) {
            if (IdentificationLog.isEnabled) {
                IdentificationLog.logger.log(Level.SEVERE, "Error on $tag fetch", e)
            }
            defaultIdValue
        }
    }
}
