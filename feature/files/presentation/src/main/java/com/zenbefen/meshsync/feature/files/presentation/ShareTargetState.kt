/*
 * Share-target screen state: a non-null done marks a finished import, and error carries a message
 * to show.
 */
package com.zenbefen.meshsync.feature.files.presentation

import com.zenbefen.meshsync.core.presentation.UiText

data class ShareTargetState(
    val itemCount: Int = 0,
    val folders: List<ShareFolderUi> = emptyList(),
    val isImporting: Boolean = false,
    val error: UiText? = null,
    val done: ShareDone? = null,
)
