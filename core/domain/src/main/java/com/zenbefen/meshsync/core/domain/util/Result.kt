/*
 * The outcome of a call that can fail: its data, or one of the errors that callers handle. A
 * Failure carries no data type, so it returns as any Result with the same kind of error.
 */
package com.zenbefen.meshsync.core.domain.util

sealed interface Result<out D, out E : Error> {
    data class Success<out D>(val data: D) : Result<D, Nothing>
    data class Failure<out E : Error>(val error: E) : Result<Nothing, E>
}

/** The data of a success, or null for a failure. */
fun <D, E : Error> Result<D, E>.getOrNull(): D? = (this as? Result.Success)?.data
