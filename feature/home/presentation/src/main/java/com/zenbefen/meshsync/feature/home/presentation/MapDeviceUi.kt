package com.zenbefen.meshsync.feature.home.presentation

import com.zenbefen.meshsync.core.domain.model.DeviceStatus

/** Peer pro mapa da home. */
data class MapDeviceUi(
    val id: String,
    val name: String,
    val status: DeviceStatus,
    val completion: Double?,
)
