/*
 * One-off signals to the share-target screen, kept apart from its state.
 */
package com.zenbefen.meshsync.feature.files.presentation

sealed interface ShareTargetEvent {
    /** Encerra a tela (cancelar / concluir). */
    data object Exit : ShareTargetEvent
}
