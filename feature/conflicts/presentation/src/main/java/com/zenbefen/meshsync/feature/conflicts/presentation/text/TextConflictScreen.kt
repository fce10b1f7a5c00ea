/*
 * Shows one text conflict between two versions and lets the user pick, edit and save a merge.
 * TextConflictRoot binds a per-conflict view model, collects its state and forwards actions,
 * sending Back to the caller and everything else to the view model. TextConflictScreen picks a
 * body by the resolver phase, and in the READY phase ResolverBody lays out the progress panel, the
 * compare/result switch and the compare items, the result or the editor as one lazy list.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenbefen.meshsync.core.designsystem.components.NgActionBar
import com.zenbefen.meshsync.core.designsystem.components.NgBadge
import com.zenbefen.meshsync.core.designsystem.components.NgButton
import com.zenbefen.meshsync.core.designsystem.components.NgButtonStyle
import com.zenbefen.meshsync.core.designsystem.components.NgCallout
import com.zenbefen.meshsync.core.designsystem.components.NgPanel
import com.zenbefen.meshsync.core.designsystem.components.NgProgressBar
import com.zenbefen.meshsync.core.designsystem.components.NgScreen
import com.zenbefen.meshsync.core.designsystem.components.NgSectionLabel
import com.zenbefen.meshsync.core.designsystem.components.NgSegment
import com.zenbefen.meshsync.core.designsystem.components.NgSegmentedRow
import com.zenbefen.meshsync.core.designsystem.components.NgTopBar
import com.zenbefen.meshsync.core.designsystem.components.PanelTone
import com.zenbefen.meshsync.core.designsystem.components.Tone
import com.zenbefen.meshsync.core.designsystem.components.background
import com.zenbefen.meshsync.core.designsystem.components.foreground
import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.designsystem.theme.NgColors
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.core.designsystem.theme.SyncthingTheme
import com.zenbefen.meshsync.core.presentation.UiText
import com.zenbefen.meshsync.feature.conflicts.domain.model.VersionSide
import com.zenbefen.meshsync.feature.conflicts.presentation.common.BackToListBar
import com.zenbefen.meshsync.feature.conflicts.presentation.common.HelperText
import com.zenbefen.meshsync.feature.conflicts.presentation.common.ResolvedPanel
import com.zenbefen.meshsync.feature.conflicts.presentation.common.VersionUi
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.Res
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.resolver_folder
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.resolver_loading
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.resolver_not_found
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_all_from
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_all_from_at
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_all_mine
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_all_mine_at
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_badge_pending
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_badge_ready
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_both_hint
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_done_body
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_edit_active
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_edit_discard
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_edit_hint
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_edit_manually
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_empty_side
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_finish
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_helper_markers
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_helper_pending
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_helper_ready
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_hunk_resolved
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_hunk_title
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_hunk_undecided
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_pick_both
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_result_pending
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_same_lines
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_side_header
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_summary
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_summary_same
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_view_compare
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_view_result
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Keying the Koin view model by conflictId gives each conflict its own instance, and parametersOf
 * hands that same id to the view model's factory.
 */
@Composable
internal fun TextConflictRoot(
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
            if (action is TextConflictAction.OnBackClick) {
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

/*
 * Renders the text-conflict resolver from a TextConflictState and sends every user intent back
 * through onAction. The state's phase picks both the bottom bar and the body, so the two always
 * change together. Back navigation sends the same OnBackClick action whether it comes from the top
 * bar or from the back-to-list bar. The allFrom function builds the label for taking one whole
 * version from VersionUi fields.
 */
/**
 * Stateless screen: it reads only the given state and never changes it, and the caller turns the
 * actions it emits into the next state.
 */
@Composable
internal fun TextConflictScreen(
    state: TextConflictState,
    onAction: (TextConflictAction) -> Unit,
) {
    val c = NgTheme.colors
    NgScreen(
        topBar = @Composable {
            // The subtitle shows the parent folder, when there is one.
            NgTopBar(
                title = state.fileName,
                onBack = { onAction(TextConflictAction.OnBackClick) },
                subtitle = state.folderLabel.takeIf { it.isNotEmpty() }
                    ?.let { stringResource(Res.string.resolver_folder, it) },
                titleStyle = NgTheme.type.mono14.copy(fontSize = 15.sp),
            )
        },
        bottomBar = {
            when (state.phase) {
                // Only the READY phase gets the finish controls, which receive the same state and
                // callback as the body.
                ResolverPhase.READY -> FinishBar(state, onAction)
                ResolverPhase.DONE, ResolverPhase.NOT_FOUND ->
                    BackToListBar { onAction(TextConflictAction.OnBackClick) }
                // Unit leaves the bottom bar empty while loading, so no action can be sent before
                // data exists.
                ResolverPhase.LOADING -> Unit
            }
        },
        // The body holds a LazyColumn, which must not sit in a scrolling column.
        scrollable = false,
    ) {
        // Both when blocks list every ResolverPhase, so a new phase needs a branch in each.
        when (state.phase) {
            ResolverPhase.LOADING -> Text(
                text = stringResource(Res.string.resolver_loading),
                style = NgTheme.type.sub, color = c.text2,
            )

            // weight(1f) makes the resolver body fill the space left over by its siblings in
            // NgScreen's content.
            ResolverPhase.READY -> ResolverBody(
                state = state, onAction = onAction,
                modifier = Modifier.weight(1f),
            )

            ResolverPhase.DONE -> ResolvedPanel(
                stringResource(Res.string.text_done_body, state.fileName),
            )

            // A specific error from the state is shown when there is one; otherwise the generic
            // not-found text is used.
            ResolverPhase.NOT_FOUND -> NgCallout(
                text = state.error?.asString()
                    ?: stringResource(Res.string.resolver_not_found),
                tone = PanelTone.Warn,
            )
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
        ResolverContent(state, first, second, onAction)
    }
}

/*
 * Builds the text conflict resolver as lazy list content. A progress item and a segmented
 * compare/result switch always come first, followed by content chosen from the state's view and
 * editing flag. Segment clicks only send OnViewChange actions, and the selected segment is read
 * from state.view, so the highlight moves only when the caller passes back an updated state.
 */
// Switches between the compare view and the result view.
@Composable
private fun RowScope.SegmentedViews(state: TextConflictState, onAction: (TextConflictAction) -> Unit) {
  NgSegment(
    label = stringResource(Res.string.text_view_compare),
    selected = state.view == TextView.COMPARE,
    onClick = { onAction(TextConflictAction.OnViewChange(TextView.COMPARE)) },
  )
  NgSegment(
    label = stringResource(Res.string.text_view_result),
    selected = state.view == TextView.RESULT,
    onClick = { onAction(TextConflictAction.OnViewChange(TextView.RESULT)) },
  )
}

private fun LazyListScope.ResolverContent(
  state: TextConflictState,
  first: VersionUi,
  second: VersionUi,
  onAction: (TextConflictAction) -> Unit,
) {
  // Fixed keys keep these two rows' identity across recompositions; keys emitted by compareItems
  // and resultItems must differ from them, since lazy list keys must be unique.
  item(key = "progress") { ProgressItem(state, first, second, onAction) }
  item(key = "views") { ViewsItem(state, onAction) }
  // COMPARE is checked first, so an editing flag left true while comparing still shows the compare
  // items; the editor replaces the result items only in RESULT view.
  if (state.view == TextView.COMPARE) {
    compareItems(state, first, second, onAction)
  } else if (state.isEditing) {
    item(key = "editor") { EditorItem(state, onAction) }
  } else {
    resultItems(state, onAction)
  }
}

@Composable
private fun LazyItemScope.ViewsItem(state: TextConflictState, onAction: (TextConflictAction) -> Unit) {
  // Vertical padding spaces the switch from the progress row above and the content below.
  NgSegmentedRow(modifier = Modifier.padding(vertical = 16.dp)) {
    SegmentedViews(state, onAction)
  }
}

@Composable
private fun LazyItemScope.EditorItem(state: TextConflictState, onAction: (TextConflictAction) -> Unit) {
  Editor(state, onAction)
}

/**
 * The progress row of the lazy list: the progress panel content inside a panel.
 */
@Composable
private fun ProgressItem(
    state: TextConflictState,
    first: VersionUi,
    second: VersionUi,
    onAction: (TextConflictAction) -> Unit,
) {
    // ready is true only when every hunk counts as resolved. With 0 of 0 hunks it is also true. It
    // changes only the badge; the pick-all buttons are sent either way.
    val ready = state.resolvedCount == state.hunkTotal
    NgPanel(Modifier.fillMaxWidth()) {
        ProgressPanelContent(state, ready, first, onAction, second, this)
    }
}

/*
 * Renders the progress panel of the text-conflict screen from a TextConflictState: a summary line
 * with a ready/pending badge, a progress display, and two buttons that send
 * TextConflictAction.OnPickAll for one side. The state's hunkTotal picks the layout. Zero hunks
 * shows only a same-content note. One to eight hunks get one bar per hunk, and more hunks share a
 * single fractional bar. The caller supplies the readiness flag and the two VersionUi labels.
 */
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
                color = NgTheme.colors.textSoft,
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
        if (state.hunkTotal in 1..MAX_SEGMENTED_BARS) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Only Hunk blocks are drawn, and other block kinds are skipped. Each bar is
                // binary, full once its hunk has any pick and empty while pick is null.
                state.blocks.filterIsInstance<DiffBlockUi.Hunk>().forEach { hunk ->
                    NgProgressBar(
                        fraction = if (hunk.pick !=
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
            NgProgressBar(fraction = state.resolvedCount.toFloat() / state.hunkTotal)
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
                    height = 44.dp,
                    contentPadding = PaddingValues(horizontal = 8.dp),
                    fontSize = 12.sp,
                    tone = Pick.FIRST.tone,
                )
                // Mirrors the first button but dispatches Pick.SECOND with the second version's
                // label and tone.
                NgButton(
                    text = allFrom(second),
                    onClick = remember(onAction) { { onAction(TextConflictAction.OnPickAll(Pick.SECOND)) } },
                    modifier = Modifier.weight(1f),
                    style = NgButtonStyle.Tertiary,
                    height = 44.dp,
                    contentPadding = PaddingValues(horizontal = 8.dp),
                    fontSize = 12.sp,
                    tone = Pick.SECOND.tone,
                )
            }
        }
    }
}

/*
 * Builds the framed text-diff list for a conflict screen. compareItems emits one lazy-list item
 * per diff block and wraps each in diffFrame, so the side borders run unbroken down the whole
 * list. Only the first and last blocks add a top or bottom edge. drawHunkLines draws just the top
 * and bottom edges of a conflict band, and both kinds of block forward their user actions to
 * onAction.
 */
private fun LazyListScope.compareItems(
    state: TextConflictState,
    first: VersionUi,
    second: VersionUi,
    onAction: (TextConflictAction) -> Unit
) {
    // index is the position in state.blocks and only sets the frame edges. Expanding sends
    // block.blockIndex instead. A single block is both top and bottom, so it gets a closed box.
    state.blocks.forEachIndexed { index, block ->
        val isTop = index == 0
        val isBottom = index == state.blocks.lastIndex
        when (block) {
            is DiffBlockUi.Context -> item {
                ContextBlock(
                    block = block,
                    modifier = Modifier.diffFrame(isTop = isTop, isBottom = isBottom),
                    onExpand = { onAction(TextConflictAction.OnExpandContext(block.blockIndex)) }
                )
            }
            is DiffBlockUi.Hunk -> item {
                HunkBlock(
                    hunk = block,
                    total = state.hunkTotal,
                    first = first,
                    second = second,
                    // O frame é no CONTAINER, espessura fixa, independente do conteúdo.
                    modifier = Modifier.diffFrame(isTop = isTop, isBottom = isBottom),
                    onAction = onAction
                )
            }
        }
    }
}

/** Linha do MEIO: só a borda horizontal das duas faixas de conflito. */
private fun DrawScope.drawHunkLines(c: NgColors) {
    // Each line is centred half a stroke inside the bounds so its full width stays visible. With a
    // 3px stroke, the top line sits at y = 1.5 and covers 0 to 3.
    val stroke = 1.dp.toPx()
    drawLine(
        c.lineStrong,
        Offset(0f, stroke / 2),
        Offset(size.width, stroke / 2),
        strokeWidth = stroke
    )
    drawLine(
        c.lineStrong,
        Offset(0f, size.height - stroke / 2),
        Offset(size.width, size.height - stroke / 2),
        strokeWidth = stroke
    )
}

/** Container com a borda LATERAL + linha horizontal nos limites do diff completo. */
@Composable
private fun Modifier.diffFrame(isTop: Boolean, isBottom: Boolean): Modifier {
    // The colors are read here because the drawBehind lambda is not composable, so it uses the
    // captured value.
    val c = NgTheme.colors
    return this.fillMaxWidth().drawBehind {
        val stroke = 1.dp.toPx()
        drawLine(c.lineStrong, Offset(stroke / 2, 0f), Offset(stroke / 2, size.height), strokeWidth = stroke)
        drawLine(
            c.lineStrong, Offset(size.width - stroke / 2, 0f),
            Offset(size.width - stroke / 2, size.height), strokeWidth = stroke
        )
        // The frame draws no edge between blocks, so stacked items read as one continuous box.
        if (isTop) {
            drawLine(
                c.lineStrong,
                Offset(0f, stroke / 2),
                Offset(size.width, stroke / 2),
                strokeWidth = stroke
            )
        }
        if (isBottom) {
            drawLine(
                c.lineStrong,
                Offset(0f, size.height - stroke / 2),
                Offset(size.width, size.height - stroke / 2),
                strokeWidth = stroke
            )
        }
    }
}

/*
 * ContextBlock shows unchanged lines, with a clickable count of hidden lines in between.
 */
/**
 * Lays out the head lines, then an optional row for the collapsed lines, then the tail lines, all
 * in one column. When hiddenCount is 0 the row is left out and the head runs straight into the
 * tail. Clicking the row calls onExpand, which compareItems turns into OnExpandContext for this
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

/*
 * Renders one conflict hunk as a panel with a divider, where the hunk's nullable pick decides the
 * badge state and which version side is dimmed, and pick changes are only reported upward through
 * onAction.
 */
// Draws one diff hunk: its title row with a status badge, the pick control, and the two version sides.
// The side that was not picked is shown dimmed.
@Composable
private fun HunkBlock(
    hunk: DiffBlockUi.Hunk,
    total: Int,
    first: VersionUi,
    second: VersionUi,
    modifier: Modifier,
    onAction: (TextConflictAction) -> Unit,
) {
    val c = NgTheme.colors
    // Each side is dimmed only when the other side was picked, so a null (undecided) pick leaves
    // both sides at full strength.
    val dimFirst = hunk.pick == Pick.SECOND
    val dimSecond = hunk.pick == Pick.FIRST
    Column(
        modifier.background(c.panel).drawBehind {
            // Because padding comes after drawBehind in the chain, size includes the vertical
            // padding, so this 1dp divider sits on the block's outer bottom edge and separates
            // stacked hunks.
            drawLine(
                c.hairlineSoft,
                Offset(0f, size.height),
                Offset(size.width, size.height),
                strokeWidth = 1.dp.toPx(),
            )
        }.padding(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            Modifier.padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The title is formatted from the hunk's number and the total count, and weight(1f)
            // takes the spare width so the badge sits at the row's end.
            NgSectionLabel(
                stringResource(Res.string.text_hunk_title, hunk.number, total),
                Modifier.weight(1f),
            )
            // Label, tone and icon all follow the same null check: a set pick gives the resolved
            // label, Ok tone and check icon, a null pick gives undecided, Warn and warning.
            NgBadge(
                text = stringResource(if (hunk.pick != null) Res.string.text_hunk_resolved else Res.string.text_hunk_undecided),
                tone = if (hunk.pick != null) Tone.Ok else Tone.Warn,
                icon = if (hunk.pick != null) NgIcons.check else NgIcons.warning,
            )
        }

        NgSegmentedRow(Modifier.padding(horizontal = 12.dp)) {
            // The row's own scope is passed as this so the helper can emit segments into it, and
            // any selection goes back out through onAction.
            hunkBlockSegments(first, second, hunk, onAction, this)
        }

        // The extra hint appears only when both sides are kept for
        // this hunk.
        if (hunk.pick == Pick.BOTH) {
            Text(
                text = stringResource(Res.string.text_both_hint),
                modifier = Modifier.padding(horizontal = 12.dp),
                color = c.text2,
                style = NgTheme.type.sub,
            )
        }

        // The boolean marks the first side as true and the second as false, while the dim flag
        // comes from the pick.
        HunkSide(first, hunk.firstLines, true, dimFirst)
        HunkSide(second, hunk.secondLines, false, dimSecond)
    }
}

/**
 * Emits the pick segments of one hunk into the caller's segmented row: one per Pick, and the
 * segment equal to block.pick is selected.
 */
@Composable
private fun hunkBlockSegments(
    first: VersionUi,
    second: VersionUi,
    block: DiffBlockUi.Hunk,
    onAction: (TextConflictAction) -> Unit,
    scope: RowScope,
) {
    with(scope) {
        // One segment is drawn per Pick entry, in the enum's
        // declared order. Exactly the segment equal to block.pick
        // is selected, and none is selected while pick is null.
        Pick.entries.forEach { pick ->
            val label = when (pick) {
                // The two single-side choices are labelled with each
                // version's author text, and only the BOTH choice
                // uses a fixed string.
                Pick.FIRST -> first.author.asString()
                Pick.SECOND -> second.author.asString()
                Pick.BOTH -> stringResource(Res.string.text_pick_both)
            }
            NgSegment(
                label = label,
                selected = block.pick == pick,
                onClick = remember(onAction, block, pick) {
                    { onAction(TextConflictAction.OnPick(block.hunkIndex, pick)) }
                },
                tone = pick.tone,
            )
        }
    }
}

/*
 * Renders one side of a text conflict hunk as a column: a header row showing the version's author
 * and, when known, its clock, followed by that side's code lines or a placeholder when it has
 * none. The isFirst flag picks every side-specific color, so one composable serves both sides. The
 * dimmed flag fades the whole column and is also passed to each line as its strike setting.
 */
// Draws the header and the lines of one side of a conflict hunk.
@Composable
private fun HunkSide(
    version: VersionUi,
    lines: List<HunkLineUi>,
    isFirst: Boolean,
    dimmed: Boolean,
) {
    val c = NgTheme.colors
    // The header colors come from the tone of the matching Pick, so the first side always uses
    // FIRST's tone and the second side SECOND's.
    val tone = if (isFirst) Pick.FIRST.tone else Pick.SECOND.tone
    val headerFg = tone.foreground(c)
    val headerBg = tone.background(c)
    // The line background and the highlight color are chosen separately, because CodeLine gets
    // both and applies highlightColor only to lines whose highlight value calls for it.
    val sideBg = if (isFirst) c.oursLine else c.theirsLine
    val highlightBg = if (isFirst) c.oursHighlight else c.theirsHighlight

    // A dimmed side draws at 45% opacity; the alpha covers the header as well as the lines.
    Column(
        modifier = Modifier.alpha(if (dimmed) 0.45f else 1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Side header: author name, plus the clock when one is known.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(headerBg)
                .padding(horizontal = 12.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A local version shows the phone icon and any other version the devices icon; the
            // null contentDescription marks the icon as decorative.
            Icon(
                imageVector = if (version.isLocal) NgIcons.phone else NgIcons.devices,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = headerFg,
            )
            val who = version.author.asString()
            // If clock is null, the header is just the author's name; otherwise both values go
            // into the text_side_header format string.
            val sideName = version.clock
                ?.let { stringResource(Res.string.text_side_header, who, it) }
                ?: who
            // Kotlin's uppercase() is locale-independent, so the header text does not vary with
            // the device language.
            Text(
                text = sideName.uppercase(),
                color = headerFg,
                style = NgTheme.type.tag.copy(lineHeight = 16.sp),
            )
        }

        // With no lines, the placeholder is the only body content, because the forEach below then
        // draws nothing.
        if (lines.isEmpty()) {
            Text(
                text = stringResource(Res.string.text_empty_side),
                modifier = Modifier
                    .fillMaxWidth()
                    .background(sideBg)
                    .padding(horizontal = 36.dp),
                color = c.text2,
                style = NgTheme.type.code,
            )
        }

        // Each line keeps its own number, so the numbers shown follow the line data rather than
        // list positions.
        lines.forEach { line ->
            CodeLine(
                number = line.number,
                text = line.text,
                background = sideBg,
                highlight = line.highlight,
                highlightColor = highlightBg,
                strike = dimmed,
            )
        }
    }
}

/*
 * Renders one numbered line of code for the text-conflict view: a right-aligned line number next
 * to the code text, which can be shifted to a background colour, have one character range
 * highlighted and be struck through as a whole.
 */
// The CodeLine composable draws one line of code with its line number, an optional
// highlighted range and an optional strike-through.
@Composable
private fun CodeLine(
    number: Int,
    text: String,
    background: Color = Color.Transparent,
    foreground: Color = NgTheme.colors.text,
    highlight: IntRange? = null,
    highlightColor: Color = Color.Transparent,
    strike: Boolean = false,
) {
    val c = NgTheme.colors
    Row(
        Modifier.fillMaxWidth().background(background).padding(end = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The fixed 28dp number column keeps the code text of every row starting at the same
        // x-position.
        Text(
            number.toString(),
            Modifier.width(28.dp).padding(end = 4.dp),
            color = c.text2,
            textAlign = TextAlign.End,
            style = NgTheme.type.lineNumber,
        )
        val annotated = buildAnnotatedString {
            // The guard keeps the prefix substring in bounds; a range starting past the end leaves
            // the line unstyled. Example: "abcdef" with 2..9 gives "ab", highlighted "cdef", empty
            // suffix.
            if (highlight != null && highlight.first <= text.length) {
                append(text.substring(0, highlight.first))
                withStyle(SpanStyle(background = highlightColor)) {
                    // The end is clamped to the text length, so a range running past the line
                    // highlights up to its end.
                    append(text.substring(highlight.first, (highlight.last + 1).coerceAtMost(text.length)))
                }
                // Whatever follows the range; empty when the range reaches the end.
                append(text.substring((highlight.last + 1).coerceAtMost(text.length)))
            } else {
                append(text)
            }
        }
        // weight(1f) gives the code all width left after the number, and the 20dp minimum height
        // keeps empty lines visible.
        Text(
            annotated,
            Modifier.weight(1f).heightIn(min = 20.dp),
            color = foreground,
            style = NgTheme.type.code.copy(textDecoration = if (strike) TextDecoration.LineThrough else null),
        )
    }
}

/*
 * Lays out the merged result as rows of a lazy list, each wrapped in diffFrame so the top edge,
 * the lines and the bottom edge read as one bordered block, and each line is coloured by which
 * side it came from.
 */
// Adds the merged result to the list: a framed top edge, one row per result line,
// a framed bottom edge and the edit row.
private fun LazyListScope.resultItems(
    state: TextConflictState,
    onAction: (TextConflictAction) -> Unit,
) {
    item(key = "result-top", content = DiffFrameEdges.frameTop)
    // Keys come from line numbers, so numbers must be unique within result, because a lazy list
    // rejects duplicate keys.
    items(state.result, key = { "result-${it.number}" }) { line ->
        val c = NgTheme.colors
        Box(Modifier.diffFrame(isTop = false, isBottom = false)) {
            // The when covers every LineOrigin, so adding an origin means adding a branch here.
            when (line.origin) {
                // A pending line holds its undecided hunk's number in its text.
                LineOrigin.PENDING -> CodeLine(
                    number = line.number,
                    text = stringResource(Res.string.text_result_pending, line.text.toInt()),
                    background = c.warnSub,
                    foreground = c.warn,
                )
                // FIRST takes the ours colour and SECOND the theirs colour.
                LineOrigin.FIRST -> CodeLine(line.number, line.text, background = c.oursLine)
                LineOrigin.SECOND -> CodeLine(line.number, line.text, background = c.theirsLine)
                // COMMON keeps CodeLine's default background.
                LineOrigin.COMMON -> CodeLine(line.number, line.text)
            }
        }
    }
    item(key = "result-bottom", content = DiffFrameEdges.frameBottom)
    // The edit row follows the bottom edge, so it sits outside the framed block.
    item(key = "edit") {
        ResultEditRow(onAction)
    }
}

// The manual-edit button under the result; it opens the editor on the rendered result.
@Composable
private fun ResultEditRow(onAction: (TextConflictAction) -> Unit) {
    NgButton(
        text = stringResource(Res.string.text_edit_manually),
        onClick = { onAction(TextConflictAction.OnStartEditing) },
        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
        icon = NgIcons.edit,
    )
}

/*
 * Keeps the two frame-edge list items as single lambda values, so every lazy list that uses them
 * gets the same instances.
 */
// List items drawing the top and bottom edges of the diff frame
internal object DiffFrameEdges {
    /**
     * The top padding here mirrors the bottom padding in frameBottom.
     */
    val frameTop: @Composable LazyItemScope.() -> Unit = {
        Box(Modifier.diffFrame(true, false).padding(top = 6.dp))
    }

    val frameBottom: @Composable LazyItemScope.() -> Unit = {
        Box(Modifier.diffFrame(false, true).padding(bottom = 6.dp))
    }
}

/*
 * Renders the manual-edit part of a text conflict screen in Compose, along with its finish bar and
 * a preview. Editor is stateless: it shows state.editorText and state.editorHasMarkers, and
 * reports every keystroke and the discard tap through onAction as TextConflictAction values. The
 * caller owns the text and feeds it back through state. FinishBar and the preview pass their
 * inputs on to finishBarContent and previewContent.
 */
/**
 * The text field shows only state.editorText. Each change is sent as OnEditorChange, so typing
 * appears on screen only after the caller puts the new text back into state.
 */
@Composable
private fun Editor(state: TextConflictState, onAction: (TextConflictAction) -> Unit) {
    val c = NgTheme.colors
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        NgCallout(stringResource(Res.string.text_edit_hint))

        // The minimum height of 240dp keeps an empty or short text easy to tap. Longer content
        // grows the field past that height.
        BasicTextField(
            value = state.editorText,
            onValueChange = { onAction(TextConflictAction.OnEditorChange(it)) },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 240.dp)
                .background(c.bg)
                // Warn-coloured border while the text still holds conflict markers
                .border(1.dp, if (state.editorHasMarkers) c.warn else c.lineStrong)
                .padding(12.dp),
            textStyle = NgTheme.type.code.copy(color = c.text),
            cursorBrush = SolidColor(c.cyan),
        )

        Text(
            text = stringResource(Res.string.text_edit_active),
            color = c.text2,
            style = NgTheme.type.sub,
        )

        // The button only sends OnDiscardEdit. Whatever the discard resets is decided by whoever
        // handles onAction.
        NgButton(
            text = stringResource(Res.string.text_edit_discard),
            onClick = { onAction(TextConflictAction.OnDiscardEdit) },
            modifier = Modifier.fillMaxWidth(),
            style = NgButtonStyle.Danger,
        )
    }
}

/**
 * Passes state and onAction to finishBarContent unchanged, so the bar's actions reach the same
 * handler as the editor's.
 */
@Composable
private fun FinishBar(state: TextConflictState, onAction: (TextConflictAction) -> Unit) {
    NgActionBar {
        finishBarContent(state, onAction)
    }
}

/**
 * Content of the finish bar: the error or a helper hint, then the finish button.
 */
@Composable
private fun finishBarContent(state: TextConflictState, onAction: (TextConflictAction) -> Unit) {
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
        icon = NgIcons.check,
        enabled = state.canFinish,
    )
}

@Preview
@Composable
private fun TextConflictScreenPreview() {
    // The two samples cover both VersionSide values. The CURRENT one is marked as this device, and
    // the COPY one comes from another device with a later modifiedAt.
    val mine = VersionUi(
        side = VersionSide.CURRENT,
        author = UiText.DynamicString("Este celular"),
        initial = "E",
        isLocal = true,
        clock = "14:32",
        dayAndTime = null,
        size = "1 KB",
    )
    val theirs = VersionUi(
        side = VersionSide.COPY,
        author = UiText.DynamicString("Notebook da Lia"),
        initial = "N",
        isLocal = false,
        clock = "14:35",
        dayAndTime = null,
        size = "1 KB",
    )
    // SyncthingTheme wraps previewContent so that its content renders inside that theme.
    SyncthingTheme {
        previewContent(mine, theirs)
    }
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
        fileName = "lista-de-compras.txt",
        folderLabel = "Documentos",
        first = mine,
        second = theirs,
        blocks = listOf(
            DiffBlockUi.Context(
                blockIndex = 0,
                head = listOf(NumberedLine(1, "Frutas"), NumberedLine(2, "- Maçã")),
                hiddenCount = 0,
                tail = emptyList(),
            ),
            DiffBlockUi.Hunk(
                hunkIndex = 0,
                number = 1,
                pick = Pick.FIRST,
                firstLines = listOf(
                    HunkLineUi(3, "- Leite integral (2 caixas)", IntRange(8, 15)),
                ),
                secondLines = listOf(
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

/**
 * Label for taking a whole version: "mine" for the local one, otherwise its author,
 * with the modification time when it is known.
 */
@Composable
private fun allFrom(version: VersionUi): String {
    val whenModified = version.dayAndTime?.asString()
    val author = version.author.asString()
    // The cases with a time come first, so a local version with a known time gets
    // text_all_mine_at. A remote version with no time falls through to text_all_from with only the
    // author.
    return when {
        version.isLocal && whenModified != null ->
            stringResource(Res.string.text_all_mine_at, whenModified)
        version.isLocal -> stringResource(Res.string.text_all_mine)
        whenModified != null -> stringResource(Res.string.text_all_from_at, author, whenModified)
        else -> stringResource(Res.string.text_all_from, author)
    }
}
