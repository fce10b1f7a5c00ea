/*
 * Groups the same five nullable fields that DeviceListState carries; DeviceListViewModel keeps it
 * as its private dialog state.
 */
package com.zenbefen.meshsync.feature.devices.presentation.list

import com.zenbefen.meshsync.core.presentation.UiText

internal data class Dialogs(
    val menuFor: DeviceUi? = null,
    val confirmRemove: DeviceUi? = null,
    val rename: RenameUi? = null,
    val pendingFiles: PendingFilesUi? = null,
    val error: UiText? = null,
)
