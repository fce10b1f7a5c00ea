/*
 * Holds one device's id, display name and sync status for sharing.
 */
package com.zenbefen.meshsync.feature.sharing.presentation

import com.zenbefen.meshsync.core.domain.model.DeviceStatus

data class ShareDeviceUi(
	val id: String,
	val name: String,
	val status: DeviceStatus,
)
