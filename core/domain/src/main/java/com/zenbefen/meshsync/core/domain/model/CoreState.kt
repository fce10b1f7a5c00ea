/*
 * Models the embedded sync core's lifecycle as a closed set of states; only Failed carries data,
 * an error message.
 */
package com.zenbefen.meshsync.core.domain.model

/** Lifecycle state of the embedded sync core. */
sealed interface CoreState {
    data object Stopped : CoreState
    data object Starting : CoreState
    data object Running : CoreState
    data object BinaryMissing : CoreState
    data object StoragePermissionMissing : CoreState
    data class Failed(val message: String) : CoreState
}
