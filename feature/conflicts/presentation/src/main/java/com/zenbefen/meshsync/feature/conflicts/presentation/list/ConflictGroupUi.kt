package com.zenbefen.meshsync.feature.conflicts.presentation.list

/** A folder's worth of conflicts, grouped for the list. */
data class ConflictGroupUi(
    val folderLabel: String,
    val items: List<ConflictItemUi>,
)
