/*
 * Serializable folder and device configuration; either list absent from the input decodes as empty
 * rather than failing.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class ConfigDto(
    val folders: List<FolderConfigDto> = emptyList(),
    val devices: List<DeviceConfigDto> = emptyList()
)
