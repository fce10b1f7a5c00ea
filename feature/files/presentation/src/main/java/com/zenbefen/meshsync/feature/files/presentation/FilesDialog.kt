/*
 * Sealed set of dialog states; Delete holds several paths, while Rename and NewFolder hold name
 * text.
 */
package com.zenbefen.meshsync.feature.files.presentation

sealed interface FilesDialog {
    data class Delete(val paths: List<String>) : FilesDialog
    data class Rename(val path: String, val name: String) : FilesDialog
    data class NewFolder(val name: String) : FilesDialog
}
