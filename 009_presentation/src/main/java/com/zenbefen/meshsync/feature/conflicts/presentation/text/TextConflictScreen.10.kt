/*
 * Renders the progress panel of the text-conflict screen from a TextConflictState: a summary line
 * with a ready/pending badge, a progress display, and two buttons that send
 * TextConflictAction.OnPickAll for one side. The state's hunkTotal picks the layout. Zero hunks
 * shows only a same-content note. One to eight hunks get one bar per hunk, and more hunks share a
 * single fractional bar. The caller supplies the readiness flag and the two VersionUi labels.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zenbefen.meshsync.core.designsystem.components.NgBadge
import com.zenbefen.meshsync.core.designsystem.components.NgButton
import com.zenbefen.meshsync.core.designsystem.components.NgButtonStyle
import com.zenbefen.meshsync.core.designsystem.components.NgProgressBar
import com.zenbefen.meshsync.core.designsystem.components.Tone
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.feature.conflicts.presentation.common.VersionUi
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.Res
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_badge_pending
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_badge_ready
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_summary
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_summary_same

import org.jetbrains.compose.resources.stringResource

// Progress panel content: summary line with a ready badge, per-hunk (or overall)
// progress, and buttons that pick every hunk from one side.
@Composable
@Suppress("LongMethod")
private fun ProgressPanelContent(
    state: TextConflictState,
    ready: Boolean,
    first: VersionUi,
    onAction: (TextConflictAction) -> Unit,
    second: VersionUi,
    scope: ColumnScope,
) {
    // Emitting inside the caller's ColumnScope stacks the summary row, progress and buttons
    // vertically in the caller's column.
    with(scope) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text =
                    if (state.hunkTotal ==
                        0
                    ) {
                        // With no hunks, the state's own note is shown. The generic same-content
                        // string appears only when that note is null.
                        state.sameContentNote?.asString()
                            ?: stringResource(Res.string.text_summary_same)
                    } else {
                        // The string is formatted with resolved and total counts; for example, 2
                        // resolved of 5 hunks passes 2 and 5.
                        stringResource(
                            Res.string.text_summary,
                            state.resolvedCount,
                            state.hunkTotal,
                        )
                    },
                modifier = Modifier.weight(1f),
                color = NgTheme.colors.text_0d7,
                style = NgTheme.type.h3,
            )
            // The badge follows the ready parameter, not the counts, so it can differ from what
            // the progress shows.
            NgBadge(
                text =
                    stringResource(
                        if (ready) Res.string.text_badge_ready else Res.string.text_badge_pending,
                    ),
                tone = if (ready) Tone.Ok else Tone.Warn,
            )
        }

        // Small totals get one segment per hunk. For example, 3 hunks give three equal-weight
        // bars.
        if (state.hunkTotal in 1..8) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Only Hunk blocks are drawn, and other block kinds are skipped. Each bar is
                // binary, full once its hunk has any pick and empty while pick is null.
                state.blocks.filterIsInstance<DiffBlockUi.Hunk>().forEach { hunk ->
                    NgProgressBar(
                        value = if (hunk.pick !=
                            null
                        ) {
                            1f
                        } else {
                            0f
                        },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        } else if (state.hunkTotal > 0) {
            // Above eight hunks a single fraction is shown; 9 resolved of 12 gives 0.75. The
            // hunkTotal > 0 condition keeps this division from running with a zero total.
            NgProgressBar(value = state.resolvedCount.toFloat() / state.hunkTotal)
        }

        // The pick-all buttons are hidden when there are no hunks to pick.
        if (state.hunkTotal > 0) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Keying remember on onAction rebuilds the click lambda only when the callback
                // changes, not on every recomposition.
                NgButton(
                    text = allFrom(first),
                    onClick = remember(onAction) { { onAction(TextConflictAction.OnPickAll(Pick.FIRST)) } },
                    modifier = Modifier.weight(1f),
                    style = NgButtonStyle.Tertiary,
                    size = 44.dp,
                    innerPadding = PaddingValues(horizontal = 8.dp),
                    labelSize = 12.sp,
                    tone = getTone(Pick.FIRST),
                )
                // Mirrors the first button but dispatches Pick.SECOND with the second version's
                // label and tone.
                NgButton(
                    text = allFrom(second),
                    onClick = remember(onAction) { { onAction(TextConflictAction.OnPickAll(Pick.SECOND)) } },
                    modifier = Modifier.weight(1f),
                    style = NgButtonStyle.Tertiary,
                    size = 44.dp,
                    innerPadding = PaddingValues(horizontal = 8.dp),
                    labelSize = 12.sp,
                    tone = getTone(Pick.SECOND),
                )
            }
        }
    }
}
