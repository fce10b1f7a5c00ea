package com.zenbefen.meshsync.core.domain.model

/** A device's id and display name, flagged when it is the local device. */
data class DeviceRef(
    val id: DeviceId,
    val name: String,
    val isLocal: Boolean,
)
