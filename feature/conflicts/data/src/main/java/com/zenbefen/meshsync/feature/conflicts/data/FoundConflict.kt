package com.zenbefen.meshsync.feature.conflicts.data

import com.zenbefen.meshsync.core.domain.model.Folder
import com.zenbefen.meshsync.feature.conflicts.domain.model.ConflictFileName
import okio.Path

/**
 * One conflict copy resolved to concrete paths. [originalPath] and [copyPath] are `/`-separated
 * paths relative to [root].
 */
data class FoundConflict(
    val folder: Folder,
    val root: Path,
    val originalPath: String,
    val copyPath: String,
    /** Parsed parts of the copy's filename. */
    val copyName: ConflictFileName,
)
