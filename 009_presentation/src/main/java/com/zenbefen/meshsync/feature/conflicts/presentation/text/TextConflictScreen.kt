/*
 * Shows one text conflict between two versions and lets the user keep one, skip, or undo.
 * TextConflictRoot binds a per-conflict view model, collects its state and forwards actions,
 * sending Back to the caller and everything else to the view model. TextConflictScreen picks a
 * body by the resolver phase, and in the READY phase ResolverBody lays out both versions, the
 * action buttons and the optional average and progress rows as one lazy list.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenbefen.meshsync.core.designsystem.components.NgScreen
import com.zenbefen.meshsync.core.designsystem.components.NgTopBar
import com.zenbefen.meshsync.core.designsystem.theme.NgColors
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Keying the Koin view model by conflictId gives each conflict its own instance, and parametersOf
 * hands that same id to the view model's factory.
 */
@Composable
fun TextConflictRoot(
    conflictId: String,
    onBack: () -> Unit,
    viewModel: TextConflictViewModel = koinViewModel(key = conflictId) { parametersOf(conflictId) },
) {
    // Collection follows the lifecycle, so state stops being gathered while the screen is not at
    // least started.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The dispatcher is remembered so children receive the same lambda across recompositions, and
    // it is rebuilt only when the view model or onBack changes.
    val onAction = remember(viewModel, onBack) {
        { action: TextConflictAction ->
            if (action is TextConflictAction.Back) {
                // Back never reaches the view model; leaving the screen is the caller's job.
                onBack()
            } else {
                viewModel.onAction(action)
            }
        }
    }
    TextConflictScreen(state = state, onAction = onAction)
}

// ---------- Screen ----------

private const val MAX_SEGMENTED_BARS = 8

@Composable
fun TextConflictScreen(
    state: TextConflictState,
    onAction: (TextConflictAction) -> Unit,
) {
    val c = NgTheme.colors
    // Only READY drops the screen padding and shows the batch footer; the list then fills the
    // space and the progress row pads itself.
    val ready = state.phase == ResolverPhase.READY
    val finished = state.phase == ResolverPhase.DONE
    // The completion screen is centered; the other phases keep a spaced column.
    val pagerArrangement = if (finished) Arrangement.Center else Arrangement.spacedBy(16.dp)

    NgScreen(
        topBar = {
            NgTopBar(
                title = "Text conflict",
                onBack = { onAction(TextConflictAction.Back) },
                actions = {
                    Text(
                        text = "All resolved at once",
                        color = NgColors.c_electric, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .padding(end = 8.dp)
                            .fillMaxWidth(0.52f),
                    )
                },
            )
        },
        footer = {
            if (state.phase == ResolverPhase.READY) BatchFooterConflict(state, onAction)
        },
        padded = !ready,
        verticalArrangement = pagerArrangement,
    ) {
        // Every phase has a branch, so a new ResolverPhase value will not compile until it is
        // handled here.
        when (state.phase) {
            ResolverPhase.LOADING -> Loading(c)
            ResolverPhase.READY -> ResolverBody(state, onAction, Modifier.fillMaxSize())
            ResolverPhase.DONE -> FinishedAll(state, { onAction(TextConflictAction.Back) }, c)
            // A null error still yields a message, and Retry is dispatched to the view model like
            // any other action.
            ResolverPhase.ERROR -> Retryable(
                message = state.error ?: "Couldn't resolve the conflict",
                colors = c,
            ) { onAction(TextConflictAction.Retry) }
        }
    }
}

@Composable
private fun ResolverBody(
    state: TextConflictState,
    onAction: (TextConflictAction) -> Unit,
    modifier: Modifier,
) {
    // Nothing is shown until both versions are present.
    val first = state.first ?: return
    // If either version is null the whole list is skipped, not just one half.
    val second = state.second ?: return
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 8.dp),
        verticalArrangement = Arrangement.spacedBy(0.dp),
    ) {
        // A missing capture time becomes an empty age string, while a missing device name is
        // passed through as null.
        item("a-header") { VersionHeader("Version A", first.device?.name, first.capturedAt?.relativeAge().orEmpty()) }
        item("a-text") { TextDiffBox(first.value) }

        item("b-header") { VersionHeader("Version B", second.device?.name, second.capturedAt?.relativeAge().orEmpty()) }
        item("b-text") { TextDiffBox(second.value) }

        // Submitting is enabled only once a version id is selected, and Keep A or Keep B sends
        // that version's own id.
        item("actions") {
            ResolverActions(
                canSubmit = state.selectedId != null,
                canUndo = state.canUndoThis,
                undoLabel = state.undoLabel,
                isSaving = state.isSaving,
                onKeepA = { onAction(TextConflictAction.SelectVersion(first.id)) },
                onKeepB = { onAction(TextConflictAction.SelectVersion(second.id)) },
                onSkip = { onAction(TextConflictAction.Skip) },
                onUndo = { onAction(TextConflictAction.Undo) },
            )
        }

        // The average bar appears only when an average exists, with the marker shown alongside it.
        if (state.average != null) {
            item("avg") { AvgResolutionBar(state.average, state.marker) }
        }

        item("keyboard") { KeyboardHints() }

        // Progress shows only for queues of two or more, so a single queued conflict has no
        // segment bar.
        if (state.totalQueued > 1) {
            item("progress") {
                SegmentedProgress(
                    total = state.totalQueued,
                    currentIndex = state.queueIndex,
                    completedThisSession = state.completedThisSession,
                    skippedIds = state.skippedIds,
                    resolvedIds = state.currentResolvedIds,
                    remainingQueuedIds = state.remainingQueuedIds,
                    modifier = Modifier.padding(horizontal = 20.dp),
                )
            }
        }
    }
}
