/*
 * Groups the same five nullable fields that DeviceListState carries; because it is private at top
 * level, only code in this file can use it.
 */
package com.zenbefen.meshsync.feature.devices.presentation.list

import com.zenbefen.meshsync.core.presentation.UiText

private data class Dialogs(
    val menuFor: DeviceUi? = null,
    val confirmRemove: DeviceUi? = null,
    val rename: RenameUi? = null,
    val pendingFiles: PendingFilesUi? = null,
    val error: UiText? = null,
)
