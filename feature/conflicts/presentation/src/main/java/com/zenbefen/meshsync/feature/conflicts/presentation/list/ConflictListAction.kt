/*
 * Defines the events the conflict list screen can send: going back, refreshing, and opening one
 * conflict together with its id and kind.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.list

import com.zenbefen.meshsync.feature.conflicts.domain.model.ConflictKind

sealed interface ConflictListAction {
    data object OnBackClick : ConflictListAction
    data object OnRefresh : ConflictListAction

    /** Drill into a conflict, carrying its [kind]. */
    data class OnConflictClick(val id: String, val kind: ConflictKind) : ConflictListAction
}
