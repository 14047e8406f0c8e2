/*
 * Outcome of a request: success with status and data, error with status and optional message, or a
 * thrown exception without status.
 */
package com.lorrafen.web.request

@Suppress("unused")
sealed class RequestResult<out T> {

    interface NetworkResult {
        val statusCode: Int
    }

    data class Success<T : Any>(override val statusCode: Int,
                                val data: T) : RequestResult<T>(), NetworkResult

    class Error(override val statusCode: Int,
                val message: String?) : RequestResult<Nothing>(), NetworkResult

    class Exception(val e: kotlin.Throwable) : RequestResult<Nothing>()
}
