package com.zenbefen.meshsync.core.domain.model

import kotlin.time.Instant

/** A device that asked to pair but isn't configured yet. */
data class PendingDevice(
    val id: DeviceId,
    val name: String,
    val address: String,
    val time: Instant?,
)
