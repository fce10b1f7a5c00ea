package com.zenbefen.meshsync.feature.conflicts.presentation.list

import com.zenbefen.meshsync.core.presentation.UiText
import com.zenbefen.meshsync.feature.conflicts.domain.model.ConflictKind
import com.zenbefen.meshsync.feature.conflicts.presentation.common.VersionUi

/** One conflict row, showing its two versions side by side. */
data class ConflictItemUi(
    val id: String,
    val fileName: String,
    val kind: ConflictKind,
    val detail: UiText,
    val first: VersionUi,
    val second: VersionUi,
)
