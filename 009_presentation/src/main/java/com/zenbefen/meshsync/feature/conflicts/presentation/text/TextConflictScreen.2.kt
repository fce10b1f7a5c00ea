/*
 * Draws two parts of the text-conflict screen: a progress panel with bulk controls, and one
 * lazy-list row per diff block. Everything is read from a TextConflictState passed in, and user
 * input leaves only as TextConflictAction values sent through onAction. No state is held here, so
 * a click shows up on screen only after the caller sends back a new state. compareItems stacks
 * context and hunk blocks, and diffFrame draws each one's share of a single shared outer border.
 * ContextBlock shows unchanged lines, with a clickable count of hidden lines in between.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zenbefen.meshsync.core.designsystem.components.NgButton
import com.zenbefen.meshsync.core.designsystem.components.NgButtonSize
import com.zenbefen.meshsync.core.designsystem.components.NgButtonVariant
import com.zenbefen.meshsync.core.designsystem.components.NgPanel
import com.zenbefen.meshsync.core.designsystem.components.NgSelect
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.feature.conflicts.presentation.common.VersionUi
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.Res
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_apply_everywhere
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_autosaving
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_enter
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_merge_strategy
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_others_winning_version
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_reset_all
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_resolved_count
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_same_lines
import org.jetbrains.compose.resources.stringResource

@Composable
private fun ProgressPanel(
    state: TextConflictState,
    first: VersionUi,
    second: VersionUi,
    onAction: (TextConflictAction) -> Unit,
) {
    // ready is true only when every hunk counts as resolved. With 0 of 0 hunks it is also true. It
    // changes only how prominent the Enter button looks; the Commit click is sent either way.
    val ready = state.resolvedCount == state.hunkTotal
    NgPanel(Modifier.fillMaxWidth(), padding = 10.dp) {
        val c = NgTheme.colors
        Column(
            Modifier.fillMaxWidth().padding(GutterW, 10.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    stringResource(Res.string.text_resolved_count, state.resolvedCount, state.hunkTotal),
                    modifier = Modifier.weight(1f),
                    color = c.textMuted,
                    style = NgTheme.type.monoCaption,
                )
                Text(
                    stringResource(Res.string.text_autosaving),
                    color = c.accentAlt,
                    style = NgTheme.type.monoCaption,
                )
                // The outer Box is the empty bordered track, 6 dp tall. The inner Box is drawn
                // over it and is sized from state.progress, so only its width changes as hunks get
                // resolved.
                Box(
                    Modifier
                        .fillMaxWidth(0.6f)
                        .height(6.dp)
                        .background(c.bgInput)
                        .border(1.dp, c.border),
                ) {
                    Box(
                        Modifier
                            .fillMaxWidthProgress(state.progress)
                            .height(6.dp)
                            .background(c.accentAlt),
                    )
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    stringResource(Res.string.text_merge_strategy),
                    color = c.textMuted,
                    fontSize = 12.sp,
                )
                Box(Modifier.width(160.dp)) {
                    // The labels and the selected index both come from MergeStrategy.entries in
                    // the same order. Because of this, entries[index] in the callback gives back
                    // exactly the strategy whose label was picked, even if the enum is reordered.
                    NgSelect(
                        options = MergeStrategy.entries.map { stringResource(it.labelRes) },
                        selectedIndex = MergeStrategy.entries.indexOf(state.strategy),
                        onSelectedChange = { index ->
                            onAction(TextConflictAction.SetStrategy(MergeStrategy.entries[index]))
                        },
                        caption = NGL.app_name(),
                        uppercase = true,
                    )
                }
            }
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    stringResource(Res.string.text_others_winning_version, first.peerName, second.peerName),
                    modifier = Modifier.weight(1f),
                    color = c.textMuted,
                    style = NgTheme.type.monoSmall,
                )
                // Both bulk buttons send SetAllChoices. Apply passes the current strategy's
                // applyAll map, and Reset passes an empty map. The same action therefore fills
                // choices or clears them, depending only on the map it carries.
                NgButton(
                    label = stringResource(Res.string.text_apply_everywhere),
                    variant = NgButtonVariant.Ghost,
                    size = NgButtonSize.Sm,
                    onClick = {
                        onAction(TextConflictAction.SetAllChoices(state.strategy.applyAll))
                    },
                )
                NgButton(
                    label = stringResource(Res.string.text_reset_all),
                    variant = NgButtonVariant.Ghost,
                    size = NgButtonSize.Sm,
                    onClick = { onAction(TextConflictAction.SetAllChoices(emptyMap())) },
                )
                // Enter stays clickable whether or not ready is true. Only its variant switches
                // between Accent and Ghost.
                NgButton(
                    label = stringResource(Res.string.text_enter),
                    variant = if (ready) NgButtonVariant.Accent else NgButtonVariant.Ghost,
                    size = NgButtonSize.Sm,
                    onClick = { onAction(TextConflictAction.Commit) },
                )
            }
        }
    }
}

/**
 * Adds one keyed item per block to an enclosing lazy list, in the order of state.blocks. Context
 * blocks and hunks are numbered separately, so the "ctx-" and "hunk-" prefixes keep their keys
 * from colliding. For example, blocks [Context 0, Hunk 0, Context 1] give the keys ctx-0, hunk-0
 * and ctx-1. Stable keys let the list keep each row's identity when blocks expand.
 */
private fun LazyListScope.compareItems(
    state: TextConflictState,
    first: VersionUi,
    second: VersionUi,
    onAction: (TextConflictAction) -> Unit,
) {
    // For an empty list lastIndex is -1, so the loop never runs. A single block gets both isTop
    // and isBottom, which closes the frame on all four sides.
    val lastIndex = state.blocks.lastIndex
    state.blocks.forEachIndexed { index, block ->
        val isTop = index == 0
        val isBottom = index == lastIndex
        when (block) {
            is DiffBlockUi.Context -> item(key = "ctx-${block.blockIndex}") {
                ContextBlock(
                    block = block,
                    modifier = Modifier.diffFrame(isTop, isBottom),
                    onExpand = { onAction(TextConflictAction.ExpandContext(block.blockIndex)) },
                )
            }

            is DiffBlockUi.Hunk -> item(key = "hunk-${block.hunkIndex}") {
                // choice is looked up by hunkIndex and is null when the choices map has no entry
                // for that hunk. The onChoice callback tags the chosen value with the hunk's index
                // before sending MergeAction.
                HunkBlock(
                    block = block,
                    highlightCyan = state.highlightCyan,
                    language = state.language,
                    choice = state.choices[block.hunkIndex],
                    queued = block.hunkIndex in state.queuedHunks,
                    versionAName = first.peerName,
                    versionBName = second.peerName,
                    strategy = state.strategy,
                    modifier = Modifier.diffFrame(isTop, isBottom),
                    onChoice = { onAction(TextConflictAction.MergeAction(block.hunkIndex, it)) },
                )
            }
        }
    }
}

/** Outer diff-area border, one line on each side with no rounding; only the first and last block draw the top and bottom edge. */
@Composable
private fun Modifier.diffFrame(isTop: Boolean, isBottom: Boolean): Modifier {
    // Every block draws its left and right edges, but only the first block draws the top and only
    // the last draws the bottom. Stacked blocks therefore read as one box, with no doubled lines
    // where they meet.
    val c = NgTheme.colors
    return fillMaxWidth()
        .background(c.bg)
        .drawBehind {
            // Coordinates in drawBehind are pixels. Each 1 px line is centred half a stroke inside
            // the edge so that it is not half clipped. For a block 400 px wide, the side lines sit
            // at x = 0.5 and x = 399.5.
            val stroke = 1f
            val outer = stroke / 2
            drawLine(
                c.borderHover,
                Offset(outer, 0f),
                Offset(outer, size.height),
                strokeWidth = stroke,
            )
            drawLine(
                c.borderHover,
                Offset(size.width - outer, 0f),
                Offset(size.width - outer, size.height),
                strokeWidth = stroke,
            )
            // The top edge runs along y = 0.5 and the bottom edge along size.height - 0.5. Both
            // span between the two side-line centres, so the corners meet exactly.
            if (isTop) drawLine(
                c.borderHover,
                Offset(outer, stroke / 2),
                Offset(size.width - outer, stroke / 2),
                strokeWidth = stroke,
            )
            if (isBottom) drawLine(
                c.borderHover,
                Offset(outer, size.height - stroke / 2),
                Offset(size.width - outer, size.height - stroke / 2),
                strokeWidth = stroke,
            )
        }
}

/**
 * Lays out the head lines, then an optional row for the collapsed lines, then the tail lines, all
 * in one column. When hiddenCount is 0 the row is left out and the head runs straight into the
 * tail. Clicking the row calls onExpand, which compareItems turns into ExpandContext for this
 * block's index.
 */
@Composable
private fun ContextBlock(block: DiffBlockUi.Context, modifier: Modifier, onExpand: () -> Unit) {
    val c = NgTheme.colors
    Column(
        modifier.padding(vertical = 6.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        block.head.forEach { CodeLine(it.number, it.text) }
        // The hidden-count row is clickable with a Button role, so accessibility services announce
        // it as a button rather than as plain text.
        if (block.hiddenCount > 0) {
            Text(
                stringResource(Res.string.text_same_lines, block.hiddenCount),
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(role = Role.Button, onClick = onExpand)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                color = c.cyan,
                style = NgTheme.type.monoSmall,
            )
        }
        block.tail.forEach { CodeLine(it.number, it.text) }
    }
}
