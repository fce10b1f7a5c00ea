/*
 * Serializable device payload whose ID uses the serialized key deviceID.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NewDeviceDto(
    @SerialName("deviceID") val deviceId: String,
    val name: String
)
