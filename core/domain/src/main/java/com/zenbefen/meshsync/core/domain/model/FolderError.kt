package com.zenbefen.meshsync.core.domain.model

/**
 * A problem reported for a single path within a folder.
 */
data class FolderError(
    val path: String,
    val message: String,
)
