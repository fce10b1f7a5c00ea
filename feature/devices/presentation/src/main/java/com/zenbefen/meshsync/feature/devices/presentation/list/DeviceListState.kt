/*
 * Holds the whole device list screen as one immutable value; the defaults describe a screen that
 * is still starting, with nothing loaded and nothing open.
 */
package com.zenbefen.meshsync.feature.devices.presentation.list

import com.zenbefen.meshsync.core.domain.model.CoreState
import com.zenbefen.meshsync.core.presentation.UiText

/**
 * The five trailing nullable fields have the same names and types as those in Dialogs.
 */
data class DeviceListState(
    val coreState: CoreState = CoreState.Starting,
    val isLoaded: Boolean = false,
    val devices: List<DeviceUi> = emptyList(),
    val pending: List<PendingDeviceUi> = emptyList(),
    val menuFor: DeviceUi? = null,
    val confirmRemove: DeviceUi? = null,
    val rename: RenameUi? = null,
    val pendingFiles: PendingFilesUi? = null,
    val error: UiText? = null,
)
