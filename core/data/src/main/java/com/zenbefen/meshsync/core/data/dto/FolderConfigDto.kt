/*
 * Serializable folder configuration record; only the id must be present, and other fields fall back
 * to defaults.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class FolderConfigDto(
    val id: String,
    val label: String = "",
    val path: String = "",
    val type: String = "",
    val paused: Boolean = false,
    val ignorePerms: Boolean = false,
    val devices: List<FolderDeviceDto> = emptyList(),
)
