/*
 * The errors that the data layer reports: Remote for calls to the core's REST API, Local for file
 * operations on this device.
 */
package com.zenbefen.meshsync.core.domain.util

sealed interface Error

sealed interface DataError : Error {
    enum class Remote : DataError {
        CORE_UNAVAILABLE,
        UNAUTHORIZED,
        BAD_REQUEST,
        SERVER_ERROR,
        SERIALIZATION,
        UNKNOWN,
    }

    enum class Local : DataError {
        NOT_FOUND,
        PERMISSION_DENIED,
        FILE_CHANGED,
        INVALID_NAME,
        ALREADY_EXISTS,
        INTO_ITSELF,
        IO,
        UNKNOWN,
    }
}
