/*
 * One-shot signal that a save completed, kept apart from the persistent screen state.
 */
package com.zenbefen.meshsync.feature.folders.presentation.add

sealed interface AddFolderEvent {
    data object Saved : AddFolderEvent
}
