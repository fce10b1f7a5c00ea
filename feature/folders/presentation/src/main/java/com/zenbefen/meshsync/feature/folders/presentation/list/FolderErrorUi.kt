/*
 * One failing file in the folder detail: its path and error message.
 */
package com.zenbefen.meshsync.feature.folders.presentation.list

data class FolderErrorUi(
    val path: String,
    val message: String,
)
