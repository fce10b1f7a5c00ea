/*
 * User intents sent from the share-target screen; only folder selection carries data, the chosen
 * folder's id.
 */
package com.zenbefen.meshsync.feature.files.presentation

sealed interface ShareTargetAction {
    /** Escolhe a pasta de destino dos itens. */
    data class OnFolderClick(val folderId: String) : ShareTargetAction

    /** Cancela o compartilhamento. */
    data object OnCancel : ShareTargetAction

    data object OnDismissError : ShareTargetAction

    /** Confirma a conclusão. */
    data object OnDone : ShareTargetAction
}
