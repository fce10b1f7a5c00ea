/*
 * Serializable entry of a device's ignoredFolders list: a declined folder offer and when it was
 * declined.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class IgnoredFolderDto(
    val id: String,
    val label: String = "",
    val time: String? = null,
)
