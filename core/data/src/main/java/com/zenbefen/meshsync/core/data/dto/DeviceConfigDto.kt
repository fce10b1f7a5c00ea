/*
 * Serializable device configuration record; when decoding, only the device ID must be present, and
 * other fields fall back to defaults.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceConfigDto(
    @SerialName("deviceID") val deviceId: String,
    val name: String = "",
    val paused: Boolean = false,
    val ignoredFolders: List<IgnoredFolderDto> = emptyList(),
)
