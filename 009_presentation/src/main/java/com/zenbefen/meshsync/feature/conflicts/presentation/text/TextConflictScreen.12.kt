/*
 * Renders the text-conflict resolver from a TextConflictState and reports every user interaction
 * as a TextConflictAction through onAction. Apart from the list's scroll position, the screen
 * keeps no state of its own. A scrolling list shows a stats band first. Below it come the diff
 * blocks in order, as context regions and hunks, and each hunk shows both versions' lines and a
 * row of pick choices. After the blocks comes either the manual editor, in the EDITING phase, or a
 * read-only preview of the resulting file. A bottom action bar shows the error or a helper hint,
 * plus a finish button that is enabled only when canFinish is true.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.zenbefen.meshsync.core.designsystem.components.NgAccordion
import com.zenbefen.meshsync.core.designsystem.components.NgAccordionTone
import com.zenbefen.meshsync.core.designsystem.components.NgActionBar
import com.zenbefen.meshsync.core.designsystem.components.NgButton
import com.zenbefen.meshsync.core.designsystem.components.NgButtonStyle
import com.zenbefen.meshsync.core.designsystem.components.NgChip
import com.zenbefen.meshsync.core.designsystem.components.NgChipTone
import com.zenbefen.meshsync.core.designsystem.components.NgEyebrow
import com.zenbefen.meshsync.core.designsystem.components.NgSegment
import com.zenbefen.meshsync.core.designsystem.components.NgSegmentedRow
import com.zenbefen.meshsync.core.designsystem.components.NgTopBar
import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.core.presentation.UiText
import com.zenbefen.meshsync.feature.conflicts.presentation.common.HelperText
import com.zenbefen.meshsync.feature.conflicts.presentation.common.VersionUi
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.Res
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.common_your_decision
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.conflict_414le_91
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_both_hint
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_edit_manually
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_finish
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_helper_markers
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_helper_pending
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_helper_ready
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_kind_label
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_pick_both
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_resulting_file
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_stat_conflicts
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_stat_mine
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_stat_theirs
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_stat_unchanged
import org.jetbrains.compose.resources.stringResource

/* ============================================================================
 * Screen
 * ========================================================================= */

@Composable
fun TextConflictScreen(
    state: TextConflictState,
    onAction: (TextConflictAction) -> Unit,
) {
    // The Box lets the action bar be drawn over the column, pinned to the bottom edge, instead of
    // being laid out after the list.
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            // The title resource is formatted with the kind label lowercased, and the back arrow
            // is reported as OnExit instead of navigating directly.
            NgTopBar(title = stringResource(Res.string.conflict_414le_91, stringResource(Res.string.text_kind_label).lowercase()), onBack = { onAction(TextConflictAction.OnExit) }, subtitle = state.subtitle)

            // The scroll state is remembered here so the effect below can drive the list
            // programmatically.
            val listState = rememberLazyListState()
            // The effect is keyed only on currentHunk, so it reruns when the selected hunk
            // changes. A change of phase alone does not trigger a scroll.
            LaunchedEffect(state.currentHunk) {
                // A negative currentHunk, or any phase other than READY, skips the scroll. The
                // target index is 1 plus currentHunk because the stats item occupies index 0; for
                // example, currentHunk 2 scrolls to item 3.
                if (state.phase == ResolverPhase.READY && state.currentHunk >= 0) {
                    listState.animateScrollToItem(index = 1 + state.currentHunk)
                }
            }

            // weight(1f) gives the list all the height left under the top bar.
            LazyColumn(
                state = listState,
                modifier = Modifier.weight(1f).fillMaxWidth().testTag("text_conflict_list"),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The stats band is always the first list item. Its four counts are shown in fixed
                // order: unchanged, mine, theirs, conflicts.
                item("stats") {
                    StatsBand(
                        items = listOf(
                            StatsItem(state.unchangedCount.toString(), stringResource(Res.string.text_stat_unchanged), NgTheme.colors.fgMuted),
                            StatsItem(state.mineChangedCount.toString(), stringResource(Res.string.text_stat_mine), NgTheme.colors.signalMine),
                            StatsItem(state.theirsChangedCount.toString(), stringResource(Res.string.text_stat_theirs), NgTheme.colors.signalTheirs),
                            StatsItem(state.conflictCount.toString(), stringResource(Res.string.text_stat_conflicts), NgTheme.colors.err),
                        ),
                    )
                }

                // Keys must be unique within a LazyColumn. Context items are keyed by their list
                // position and hunks by hunkIndex, and the c- and h- prefixes keep equal numbers
                // apart; for example, c-0 and h-0 can both exist.
                state.detail.blocks.forEachIndexed { index, block ->
                    when (block) {
                        is DiffBlockUi.Context -> item(key = "c-$index") { ContextRegion(region = block) }
                        is DiffBlockUi.Hunk -> item(key = "h-${block.hunkIndex}") {
                            HunkRegion(
                                ordinal = block.hunkIndex + 1,
                                current = block.hunkIndex == state.currentHunk,
                            ) {
                                // The local version is shown first with the Mine tones and its
                                // lines on the signalMine background. The other version follows
                                // below with the Theirs tones.
                                VersionBlock(version = state.mine, tone = NgAccordionTone.Mine, chipTone = NgChipTone.Mine) {
                                    BlockCode(lines = block.mine, bg = NgTheme.colors.signalMine)
                                }
                                VersionBlock(version = state.theirs, tone = NgAccordionTone.Theirs, chipTone = NgChipTone.Theirs) {
                                    BlockCode(lines = block.theirs, bg = NgTheme.colors.signalTheirs)
                                }
                                Column(
                                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                                    verticalArrangement = Arrangement.spacedBy(8.dp),
                                ) {
                                    // The decision label turns to the error color while this hunk
                                    // has no pick yet, which flags hunks that still need a choice.
                                    NgEyebrow(
                                        text = stringResource(Res.string.common_your_decision),
                                        color = if (block.pick != null) NgTheme.colors.fgMuted else NgTheme.colors.err,
                                    )
                                    NgSegmentedRow {
                                        // One segment is drawn per Pick entry, in the enum's
                                        // declared order. Exactly the segment equal to block.pick
                                        // is selected, and none is selected while pick is null.
                                        Pick.entries.forEach { pick ->
                                            val label = when (pick) {
                                                // The two single-side choices are labelled with each
                                                // version's author text, and only the BOTH choice
                                                // uses a fixed string.
                                                Pick.FIRST -> state.mine.author.asString()
                                                Pick.SECOND -> state.theirs.author.asString()
                                                Pick.BOTH -> stringResource(Res.string.text_pick_both)
                                            }
                                            NgSegment(
                                                text = label,
                                                selected = block.pick == pick,
                                                onClick = remember(onAction, block, pick) {
                                                    { onAction(TextConflictAction.OnPick(block.hunkIndex, pick)) }
                                                },
                                                tone = pick.tone,
                                            )
                                        }
                                    }
                                    // The extra hint appears only when both sides are kept for
                                    // this hunk.
                                    if (block.pick == Pick.BOTH) {
                                        Text(
                                            text = stringResource(Res.string.text_both_hint),
                                            style = NgTheme.type.caption,
                                            color = NgTheme.colors.fgMuted,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                // While editing, the editor item replaces the preview accordion. Because the two
                // items use different keys, the list treats them as separate items instead of
                // reusing one. Every change to the text is reported as OnEditorChange.
                if (state.phase == ResolverPhase.EDITING) {
                    item("resulting-editor") {
                        ResultingFileEditor(text = state.editorText, onChange = { onAction(TextConflictAction.OnEditorChange(it)) })
                    }
                } else {
                    item("result") {
                        NgAccordion(
                            title = stringResource(Res.string.text_resulting_file),
                            defaultExpanded = true,
                            modifier = Modifier.testTag("text_conflict_result"),
                            meta = {
                                NgChip(
                                    state.resultLines.toString(),
                                    tone = if (state.isModifiedManually) NgChipTone.Neutral else if (state.canFinish) NgChipTone.Ok else NgChipTone.Warn,
                                )
                            },
                        ) {
                            Column(
                                modifier = Modifier.padding(16.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // Each row's gutter shows line.number from the preview data, not
                                // the loop position, so numbering follows whatever the state
                                // supplies.
                                state.preview.forEachIndexed { index, line ->
                                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                        Text(
                                            text = line.number.toString(),
                                            modifier = Modifier.width(32.dp),
                                            style = NgTheme.type.caption,
                                            color = NgTheme.colors.fgDisabled,
                                        )
                                        Text(
                                            text = line.text,
                                            modifier = Modifier.weight(1f),
                                            style = NgTheme.type.body,
                                            color = if (line.tone == ResultLineTone.MINE) NgTheme.colors.signalMine else if (line.tone == ResultLineTone.THEIRS) NgTheme.colors.signalTheirs else NgTheme.colors.fgPrimary,
                                            softWrap = true,
                                        )
                                    }
                                }
                                // The manual-edit button is offered only in READY. Any other phase
                                // that is not EDITING shows the preview without it.
                                if (state.phase == ResolverPhase.READY) {
                                    NgButton(
                                        text = stringResource(Res.string.text_edit_manually),
                                        onClick = { onAction(TextConflictAction.OnStartEditing) },
                                        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                                        leadingIcon = NgIcons.Edit,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        // Finish bar.
        NgActionBar(modifier = Modifier.align(Alignment.BottomCenter)) {
            // Copying the property into a local value lets Kotlin smart-cast it to non-null inside
            // the branch.
            val error = state.error
            // An error replaces the helper hint entirely, but the finish button is still drawn
            // below it.
            if (error != null) {
                Text(
                    text = error.asString(),
                    style = NgTheme.type.sub,
                    color = NgTheme.colors.err,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                // The conditions are checked in order, so markers left in the editor take priority
                // over readiness. For example, editing with markers while canFinish is true still
                // shows the markers hint.
                val helperRes = when {
                    state.isEditing && state.editorHasMarkers -> Res.string.text_helper_markers
                    state.canFinish -> Res.string.text_helper_ready
                    else -> Res.string.text_helper_pending
                }
                HelperText(text = stringResource(helperRes))
            }
            // Finishing is only reported as an action, and the button stays disabled until
            // state.canFinish is true.
            NgButton(
                text = stringResource(Res.string.text_finish),
                onClick = { onAction(TextConflictAction.OnFinish) },
                modifier = Modifier.fillMaxWidth(),
                style = NgButtonStyle.Primary,
                leadingIcon = NgIcons.Check,
                enabled = state.canFinish,
            )
        }
    }
}

/* ============================================================================
 * Preview
 * ========================================================================= */

@Preview(locale = "en")
@Preview(locale = "pt")
@Composable
private fun TextConflictScreenPreview() {
    // The preview versions use raw text for author and label, so no string resources are needed to
    // build them.
    val mine = VersionUi(UiText.Raw("Ana"), UiText.Raw("2"), "2026-07-18T00:00:00Z")
    val theirs = VersionUi(UiText.Raw("Carlos"), UiText.Raw("4"), "2026-07-18T00:00:00Z")
    // Both locale annotations render the same content; only the resolved resource strings differ.
    previewContent(mine, theirs)
}

/**
 * Builds a READY state with one context block and a single hunk where the local side is already
 * picked, then renders the screen from it.
 */
@Composable
private fun previewContent(mine: VersionUi, theirs: VersionUi) {
    // The last three constructor arguments are positional, so their meaning follows the parameter
    // order of TextConflictState.
    val state = TextConflictState(
        phase = ResolverPhase.READY,
        name = "lista-de-compras.txt",
        folderPath = "Documentos",
        mine = mine,
        theirs = theirs,
        detail = listOf(
            DiffBlockUi.Context(
                startNumber = 0,
                lines = listOf(NumberedLine(1, "Frutas"), NumberedLine(2, "- Maçã")),
                firstHunk = 0,
                mineOnly = emptyList(),
            ),
            DiffBlockUi.Hunk(
                hunkIndex = 0,
                firstLineNumber = 1,
                pick = Pick.FIRST,
                mine = listOf(
                    HunkLineUi(3, "- Leite integral (2 caixas)", IntRange(8, 15)),
                ),
                theirs = listOf(
                    HunkLineUi(3, "- Leite desnatado (3 caixas)", IntRange(8, 16)),
                ),
            ),
        ),
        1,
        null,
        1,
    )
    // onAction is a no-op here, so interacting in the preview changes nothing.
    TextConflictScreen(state, onAction = {})
}
