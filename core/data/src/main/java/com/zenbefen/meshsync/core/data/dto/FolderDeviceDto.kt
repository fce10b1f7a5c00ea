/*
 * Maps a folder device's JSON key deviceID onto the deviceId property.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FolderDeviceDto(
    @SerialName("deviceID") val deviceId: String,
)
