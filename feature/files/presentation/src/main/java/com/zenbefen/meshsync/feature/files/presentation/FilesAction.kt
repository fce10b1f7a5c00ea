/*
 * Lists every input the files screen can receive as one sealed set, so a when over FilesAction can
 * be checked exhaustively by the compiler.
 */
package com.zenbefen.meshsync.feature.files.presentation

sealed interface FilesAction {
    data object OnBackClick : FilesAction
    /**
     * Entry actions name their target only by its path string.
     */
    data class OnEntryClick(val path: String) : FilesAction
    data class OnEntryLongClick(val path: String) : FilesAction
    data object OnClearSelection : FilesAction
    data object OnCopy : FilesAction
    data object OnCut : FilesAction
    data object OnPaste : FilesAction
    data object OnClearClipboard : FilesAction
    data object OnShare : FilesAction
    data object OnSync : FilesAction
    data object OnDeleteClick : FilesAction
    data object OnRenameClick : FilesAction
    data object OnNewFolderClick : FilesAction
    /**
     * The only action that carries free text; every other action carries a path or nothing.
     */
    data class OnDialogTextChange(val text: String) : FilesAction
    data object OnConfirmDialog : FilesAction
    data object OnDismissDialog : FilesAction
    data object OnDismissError : FilesAction
}
