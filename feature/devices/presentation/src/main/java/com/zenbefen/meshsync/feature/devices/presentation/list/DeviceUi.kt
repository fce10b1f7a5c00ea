/*
 * Describes one device as the list screen shows it, with its name, initial, status line and folder
 * names already prepared as plain values.
 */
package com.zenbefen.meshsync.feature.devices.presentation.list

import com.zenbefen.meshsync.core.domain.model.DeviceStatus
import com.zenbefen.meshsync.core.presentation.UiText

data class DeviceUi(
    val id: String,
    val name: String,
    val initial: String,
    val status: DeviceStatus,
    val statusLine: UiText,
    val folders: List<String>,
)
