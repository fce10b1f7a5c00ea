/*
 * Serializable pending-device record whose defaults let absent fields decode; only time may be
 * null.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class PendingDeviceDto(
    val time: String? = null,
    val name: String = "",
    val address: String = "",
)
