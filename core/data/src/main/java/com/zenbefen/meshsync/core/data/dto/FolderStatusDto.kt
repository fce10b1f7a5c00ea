/*
 * Serializable folder status whose fields all have defaults, so keys missing from the input decode
 * as zero, an empty string or null.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class FolderStatusDto(
    val globalBytes: Long = 0L,
    val localBytes: Long = 0L,
    val needBytes: Long = 0L,
    val needFiles: Long = 0L,
    val state: String = "",
    val sequence: Long = 0L,
    val error: String? = null,
    val pullErrors: Int = 0
)
