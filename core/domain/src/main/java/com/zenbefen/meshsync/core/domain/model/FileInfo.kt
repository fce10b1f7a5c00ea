/*
 * Holds a file's path, size, and optional last-change time and author.
 */
package com.zenbefen.meshsync.core.domain.model

import kotlin.time.Instant

data class FileInfo(
    val path: String,
    val size: Long,
    val modified: Instant?,
    val modifiedBy: String?,
)
