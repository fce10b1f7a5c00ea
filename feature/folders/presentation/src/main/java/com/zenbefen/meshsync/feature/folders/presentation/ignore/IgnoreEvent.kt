/*
 * One-off signal to the screen; Saved is its only case.
 */
package com.zenbefen.meshsync.feature.folders.presentation.ignore

sealed interface IgnoreEvent {
    data object Saved : IgnoreEvent
}
