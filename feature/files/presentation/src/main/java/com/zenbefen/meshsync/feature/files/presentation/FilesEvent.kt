/*
 * Sealed set of outgoing events; Share takes several paths, Sync exactly one.
 */
package com.zenbefen.meshsync.feature.files.presentation

sealed interface FilesEvent {
    data class Share(val paths: List<String>) : FilesEvent
    data object Exit : FilesEvent
    data class Sync(val path: String) : FilesEvent
}
