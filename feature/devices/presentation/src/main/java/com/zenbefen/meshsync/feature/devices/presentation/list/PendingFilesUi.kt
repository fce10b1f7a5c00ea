/*
 * Screen state that starts in loading with no folders until results or an error arrive.
 */
package com.zenbefen.meshsync.feature.devices.presentation.list

import com.zenbefen.meshsync.core.presentation.UiText

/** The device drill-down: files pending sync with the device, grouped by folder. */
data class PendingFilesUi(
    val device: DeviceUi,
    val isLoading: Boolean = true,
    val folders: List<PendingFolderUi> = emptyList(),
    val truncated: Boolean = false,
    val error: UiText? = null,
) {
    /**
     * Empty only once loading ends with no error and no folders, so a failed or unfinished load
     * never looks empty.
     */
    val isEmpty get() = !isLoading && error == null && folders.isEmpty()
}
