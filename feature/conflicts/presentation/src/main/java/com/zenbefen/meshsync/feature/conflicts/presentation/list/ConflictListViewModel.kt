/*
 * Turns the repository's conflict list into state for a conflict list screen. The repository's
 * conflicts flow passes through toState, which groups items by folder label and builds each row
 * with toItemUi. The result is shared as a StateFlow while the screen collects it. A rescan starts
 * when collection begins and again on refresh, and other actions are left to the caller.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zenbefen.meshsync.core.presentation.UiText
import com.zenbefen.meshsync.feature.conflicts.domain.ConflictList
import com.zenbefen.meshsync.feature.conflicts.domain.ConflictRepository
import com.zenbefen.meshsync.feature.conflicts.domain.model.Conflict
import com.zenbefen.meshsync.feature.conflicts.domain.model.ConflictKind
import com.zenbefen.meshsync.feature.conflicts.presentation.common.orderedVersions
import com.zenbefen.meshsync.feature.conflicts.presentation.common.toUi
import com.zenbefen.meshsync.feature.conflicts.presentation.common.toUiText
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.Res
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.conflicts_hunks
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.conflicts_kind_binary
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.conflicts_kind_image
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.conflicts_same_content

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ConflictListViewModel(private val repository: ConflictRepository) : ViewModel() {

    /**
     * WhileSubscribed(5_000) keeps the upstream running for five seconds after the last collector
     * leaves, so a shorter gap does not restart it or rerun onStart's rescan. Until the first list
     * is mapped, the state is a default ConflictListState().
     */
    val state: StateFlow<ConflictListState> = repository.conflicts
        .map(::toState)
        // Trigger a rescan once collection starts.
        .onStart { viewModelScope.launch { repository.rescan() } }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = ConflictListState(),
        )

    fun onAction(action: ConflictListAction) {
        when (action) {
            // The rescan runs in viewModelScope, so it is cancelled when the view model is
            // cleared.
            ConflictListAction.OnRefresh -> viewModelScope.launch { repository.rescan() }
            // Handled outside the view model.
            is ConflictListAction.OnConflictClick -> Unit
            ConflictListAction.OnBackClick -> Unit
        }
    }

    private fun toState(list: ConflictList): ConflictListState {
        // groupBy keeps folders in order of first appearance and items in their original order.
        // For example, items in folders X, Y, X give group X with two items, then group Y with
        // one.
        val grouped = list.items
            .groupBy { it.folderLabel }
            .map { (folder, conflicts) -> ConflictGroupUi(folder, conflicts.map(::toItemUi)) }
        return ConflictListState(
            groups = grouped,
            total = list.items.size,
            isLoading = !list.isLoaded,
            isScanning = list.isScanning,
        )
    }

    private fun toItemUi(conflict: Conflict): ConflictItemUi {
        val (a, b) = conflict.orderedVersions()
        val summary = when (conflict.kind) {
            ConflictKind.TEXT -> {
                // A null hunk count counts as zero and falls back to the text-difference summary.
                // With 3 hunks, the plural string gets 3 as both quantity and argument.
                val hunks = conflict.hunkCount ?: 0
                if (hunks == 0) {
                    // No hunks: summarize the text differences, if any.
                    conflict.textDifferences.toUiText()
                        ?: UiText.Resource(Res.string.conflicts_same_content)
                } else UiText.Plural(Res.plurals.conflicts_hunks, hunks, hunks)
            }
            ConflictKind.IMAGE -> UiText.Resource(Res.string.conflicts_kind_image)
            ConflictKind.BINARY -> UiText.Resource(Res.string.conflicts_kind_binary)
        }
        return ConflictItemUi(
            id = conflict.id,
            fileName = conflict.fileName,
            kind = conflict.kind,
            detail = summary,
            first = a.toUi(),
            second = b.toUi(),
        )
    }
}
