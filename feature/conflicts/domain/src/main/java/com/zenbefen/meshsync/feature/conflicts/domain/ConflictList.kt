package com.zenbefen.meshsync.feature.conflicts.domain

import com.zenbefen.meshsync.feature.conflicts.domain.model.Conflict

/**
 * Snapshot observável da lista de conflitos. Granularidade de arquivo por enquanto:
 * [items] vazio ≠ [isScanning] ⇒ ("não há conflitos" vs "conferindo o cofre").
 */
data class ConflictList(
    val items: List<Conflict> = emptyList(),
    val isScanning: Boolean = false,
    val isLoaded: Boolean = false,
)
