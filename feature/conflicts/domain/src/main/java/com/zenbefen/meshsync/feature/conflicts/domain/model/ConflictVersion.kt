package com.zenbefen.meshsync.feature.conflicts.domain.model

import com.zenbefen.meshsync.core.domain.model.DeviceRef
import kotlin.time.Instant

/** Metadata of one side. [modified] and [author] may be null. */
data class ConflictVersion(
    val side: VersionSide,
    /** Current version (a file) or copy (a `.sync-conflict-*` file) path. */
    val path: String,
    val size: Long,
    val modified: Instant?,
    val author: DeviceRef?,
)
