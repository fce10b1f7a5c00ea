/*
 * Serializable device statistics; lastSeen decodes to null when the field is missing.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class DeviceStatsDto(
    val lastSeen: String? = null,
)
