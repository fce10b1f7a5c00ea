/*
 * Serializable folder payload; with no SerialName overrides, each property name is its own
 * serialized key.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class NewFolderDto(
    val id: String,
    val label: String,
    val path: String,
    val type: String,
    val ignorePerms: Boolean,
    val devices: List<FolderDeviceDto>,
)
