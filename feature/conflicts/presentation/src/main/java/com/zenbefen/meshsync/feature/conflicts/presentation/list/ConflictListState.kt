/*
 * Holds the conflict list's grouped rows and total count; isLoading starts true, isScanning false.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.list

data class ConflictListState(
    val groups: List<ConflictGroupUi> = emptyList(),
    val total: Int = 0,
    val isLoading: Boolean = true,
    val isScanning: Boolean = false,
)
