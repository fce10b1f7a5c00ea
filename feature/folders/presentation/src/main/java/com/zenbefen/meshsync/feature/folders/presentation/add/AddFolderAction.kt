/*
 * User intents the add-folder screen sends to its handler: field edits, folder picking, device
 * toggles, saving and starting the core.
 */
package com.zenbefen.meshsync.feature.folders.presentation.add

sealed interface AddFolderAction {
    data object OnBackClick : AddFolderAction
    data class OnLabelChange(val value: String) : AddFolderAction
    data class OnPathChange(val value: String) : AddFolderAction
    data object OnChooseFolder : AddFolderAction
    data class OnFolderPicked(val path: String) : AddFolderAction
    /**
     * Names the device by id, the same id that DeviceChoiceUi carries.
     */
    data class OnToggleDevice(val id: String) : AddFolderAction
    data object OnSave : AddFolderAction
    data object OnStartCore : AddFolderAction
}
