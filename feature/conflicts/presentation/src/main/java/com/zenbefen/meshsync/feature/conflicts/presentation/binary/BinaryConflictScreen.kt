/*
 * Renders the screen for choosing how to settle a clash between two versions of a non-text file.
 * The root composable pulls state from a view model created per conflict id, sends back clicks to
 * the caller and forwards every other action to the view model. The screen chooses body and footer
 * from the resolver phase. In READY it shows two side-by-side version cards with previews, three
 * radio options (keep first, keep second, keep both) and a confirm bar. The bar's enabled state
 * and any error message come straight from the state, so the decision logic lives in the view
 * model.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.binary

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import com.zenbefen.meshsync.core.designsystem.components.NgButton
import com.zenbefen.meshsync.core.designsystem.components.NgButtonStyle
import com.zenbefen.meshsync.core.designsystem.components.NgCallout
import com.zenbefen.meshsync.core.designsystem.components.NgPanel
import com.zenbefen.meshsync.core.designsystem.components.NgScreen
import com.zenbefen.meshsync.core.designsystem.components.NgSectionLabel
import com.zenbefen.meshsync.core.designsystem.components.NgTopBar
import com.zenbefen.meshsync.core.designsystem.components.NgActionBar
import com.zenbefen.meshsync.core.designsystem.components.PanelTone
import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.feature.conflicts.presentation.common.BackToListBar
import com.zenbefen.meshsync.feature.conflicts.presentation.common.HelperText
import com.zenbefen.meshsync.feature.conflicts.presentation.common.ResolvedPanel
import com.zenbefen.meshsync.feature.conflicts.presentation.common.VersionUi
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.Res
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.binary_keep_both
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.binary_keep_both_hint
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.binary_keep_mine
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.binary_keep_mine_hint
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.binary_keep_one
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.binary_keep_one_hint
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.binary_intro_image
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.binary_intro_file
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.binary_question
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.binary_confirm
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.binary_helper_ready
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.binary_helper_pending
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.binary_preview_unavailable
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.resolver_folder
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.resolver_loading
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.resolver_not_found
import com.zenbefen.meshsync.feature.conflicts.presentation.text.ResolverPhase
import org.jetbrains.compose.resources.stringResource

/**
 * Passing conflictId as the view model key gives each conflict its own view model instance, and
 * parametersOf hands the same id to its constructor. Without the key, opening a second conflict
 * could reuse the first one's state.
 */
@Composable
fun BinaryConflictRoot(
    conflictId: String,
    onBack: () -> Unit,
    viewModel: BinaryConflictViewModel = koinViewModel(key = conflictId) { parametersOf(conflictId) },
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so
    // updates pause while the screen is in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    BinaryConflictScreen(state) { action ->
        when (action) {
            // Back navigation is the caller's concern and never reaches the view model; every
            // other action, such as picks and confirm, goes to it unchanged.
            BinaryConflictAction.OnBackClick -> onBack()
            else -> viewModel.onAction(action)
        }
    }
}

@Composable
fun BinaryConflictScreen(
    state: BinaryConflictState,
    onAction: (BinaryConflictAction) -> Unit,
) {
    val c = NgTheme.colors
    // The subtitle is null when folderLabel is empty, so the top bar gets no folder line rather
    // than a formatted string with an empty name.
    NgScreen(
        topBar = {
            NgTopBar(
                title = state.fileName,
                titleStyle = NgTheme.type.mono14.copy(fontSize = 15.sp),
                onBack = { onAction(BinaryConflictAction.OnBackClick) },
                subtitle = state.folderLabel
                    .takeIf { it.isNotEmpty() }
                    ?.let { stringResource(Res.string.resolver_folder, it) },
            )
        },
        bottomBar = {
            when (state.phase) {
                // Only READY can confirm; DONE and NOT_FOUND offer a way back to the list, and
                // LOADING deliberately renders no footer.
                ResolverPhase.READY -> ConfirmBar(state, onAction)
                ResolverPhase.DONE,
                ResolverPhase.NOT_FOUND,
                -> BackToListBar { onAction(BinaryConflictAction.OnBackClick) }
                ResolverPhase.LOADING -> Unit
            }
        },
        verticalArrangement = if (state.phase == ResolverPhase.DONE) {
            // The resolved panel is centred vertically once the conflict is done; other phases
            // stack their content with fixed 16dp gaps.
            Arrangement.Center
        } else {
            Arrangement.spacedBy(16.dp)
        },
    ) {
        when (state.phase) {
            ResolverPhase.READY -> {
                // If either version is missing while READY, the body returns early and stays
                // empty, but the footer's confirm bar is still shown.
                val first = state.first ?: return@NgScreen
                val second = state.second ?: return@NgScreen
                Text(
                    stringResource(
                        if (state.isImage) Res.string.binary_intro_image else Res.string.binary_intro_file,
                    ),
                    color = c.text2,
                    style = NgTheme.type.sub,
                )
                // Both cards use weight 1f, so they split the row width equally whatever their
                // content.
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    // A card is highlighted when its own version is picked or when BOTH is picked,
                    // so keep-both lights both cards and a null pick lights neither.
                    VersionCard(
                        first,
                        isImage = state.isImage,
                        selected = state.pick == BinaryPick.FIRST || state.pick == BinaryPick.BOTH,
                        modifier = Modifier.weight(1f),
                    )
                    VersionCard(
                        second,
                        isImage = state.isImage,
                        selected = state.pick == BinaryPick.SECOND || state.pick == BinaryPick.BOTH,
                        modifier = Modifier.weight(1f),
                    )
                }
                // Only the VersionUi parts are passed on, because option titles and hints depend
                // on authorship and locality, not on previews.
                Options(state, first.version, second.version, onAction)
            }
            // A missing doneMessage shows an empty resolved panel instead of failing.
            ResolverPhase.DONE -> ResolvedPanel(state.doneMessage?.asString().orEmpty())
            ResolverPhase.NOT_FOUND -> NgCallout(
                stringResource(Res.string.resolver_not_found),
                tone = PanelTone.Warn,
            )
            ResolverPhase.LOADING -> Text(
                stringResource(Res.string.resolver_loading),
                color = c.text2,
                style = NgTheme.type.sub,
            )
        }
    }
}

/**
 * Shows one version as a panel with a fixed-height preview area above author and metadata lines.
 * The panel tone marks the card as selected.
 */
@Composable
private fun VersionCard(item: BinaryVersionUi, isImage: Boolean, selected: Boolean, modifier: Modifier) {
    val c = NgTheme.colors
    NgPanel(
        modifier = modifier,
        tone = if (selected) PanelTone.Selected else PanelTone.Default,
        padding = PaddingValues(10.dp),
        cornerRadius = 8.dp,
    ) {
        // The preview area is always 150dp tall, whether or not a bitmap exists, so both cards
        // keep the same layout height.
        Box(
            Modifier
                .fillMaxWidth()
                .height(150.dp)
                .background(c.panel)
                .stripes()
                .border(1.dp, c.lineStrong),
            contentAlignment = Alignment.Center,
        ) {
            val preview = item.preview
            if (preview != null) {
                // The image is 148dp inside the 150dp centred box, which leaves a 1dp margin above
                // and below where the border is drawn. ContentScale.Fit keeps the whole picture
                // visible at its own aspect ratio.
                Image(
                    bitmap = preview.bitmap,
                    contentDescription = item.version.author.asString(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(148.dp),
                    contentScale = ContentScale.Fit,
                )
            } else {
                // Without a preview, a small opaque label sits over the stripes. Its icon follows
                // isImage rather than the file itself.
                Column(
                    Modifier
                        .background(c.panel)
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Icon(
                        imageVector = if (isImage) NgIcons.image else NgIcons.file,
                        contentDescription = null,
                        tint = c.text2,
                        modifier = Modifier.size(24.dp),
                    )
                    Text(
                        stringResource(Res.string.binary_preview_unavailable),
                        color = c.text2,
                        style = NgTheme.type.monoSmall.copy(fontSize = 11.sp),
                    )
                }
            }
        }
        Text(
            item.version.author.asString(),
            color = c.text,
            style = NgTheme.type.bodyStrong.copy(fontSize = 13.sp, lineHeight = 16.sp),
        )
        // Builds up to two lines: the day and time, then the size and pixel dimensions joined by "
        // · ". For example, a size of 2.1 MB with an 800×600 preview gives "2.1 MB · 800×600". The
        // second entry is always a string, possibly empty, so filterNotNull only ever drops a
        // missing date.
        Text(
            listOf(
                item.version.dayAndTime?.asString(),
                listOfNotNull(item.version.size, item.preview?.let { "${it.width}×${it.height}" })
                    .joinToString(" · "),
            ).filterNotNull().joinToString("\n"),
            color = c.text2,
            style = NgTheme.type.monoSmall.copy(fontSize = 11.sp),
        )
    }
}

// Diagonal hatching behind the preview area, drawn as lines rising from bottom-left to top-right.
@Composable
private fun Modifier.stripes(): Modifier {
    val stripe = NgTheme.colors.raised
    return drawBehind {
        // Each line runs from (x, height) to (x + height, 0), a 45° diagonal. The horizontal step
        // of 16dp therefore gives a perpendicular spacing of 16/1.41 ≈ 11.3dp. The 8/1.41 ≈ 5.7dp
        // stroke fills about half of that, so stripes and gaps are roughly equal.
        val step = 16.dp.toPx()
        val stroke = 8.dp.toPx()
        // Starting at minus the height means the first line ends exactly at the top-left corner,
        // so the left edge has no unstriped wedge. At density 1, a 300×150 box draws lines at x =
        // -150, -134, …, 298, which is 29 lines.
        var x = -size.height
        while (x < size.width) {
            drawLine(
                color = stripe,
                start = Offset(x, size.height),
                end = Offset(x + size.height, 0f),
                strokeWidth = stroke / 1.41f,
                cap = StrokeCap.Butt,
            )
            x += step
        }
    }
}

/**
 * Lists the three resolution choices as one radio group. selectableGroup lets accessibility
 * services treat the rows as a single set of mutually exclusive options.
 */
@Composable
private fun Options(
    state: BinaryConflictState,
    first: VersionUi,
    second: VersionUi,
    onAction: (BinaryConflictAction) -> Unit,
) {
    Column(
        Modifier.selectableGroup(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        NgSectionLabel(stringResource(Res.string.binary_question))
        // Each keep-one row pairs its own title with a hint built from the other version, because
        // the hint describes the copy that will not be kept.
        OptionRow(
            title = keepTitle(first),
            hint = keepHint(second),
            selected = state.pick == BinaryPick.FIRST,
            onClick = { onAction(BinaryConflictAction.OnPick(BinaryPick.FIRST)) },
        )
        // Unlike the cards, each row is selected only for an exact pick match, so BOTH selects
        // only the third row.
        OptionRow(
            title = keepTitle(second),
            hint = keepHint(first),
            selected = state.pick == BinaryPick.SECOND,
            onClick = { onAction(BinaryConflictAction.OnPick(BinaryPick.SECOND)) },
        )
        // The keep-both hint embeds state.keepBothName, the name shown for the extra copy kept
        // alongside the original.
        OptionRow(
            title = stringResource(Res.string.binary_keep_both),
            hint = stringResource(Res.string.binary_keep_both_hint, state.keepBothName),
            selected = state.pick == BinaryPick.BOTH,
            onClick = { onAction(BinaryConflictAction.OnPick(BinaryPick.BOTH)) },
        )
    }
}

/**
 * The whole panel is the click target with the RadioButton role, and the row is at least 56dp tall
 * so it stays easy to tap.
 */
@Composable
private fun OptionRow(title: String, hint: String, selected: Boolean, onClick: () -> Unit) {
    val c = NgTheme.colors
    NgPanel(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .selectable(
                selected = selected,
                onClick = onClick,
                role = Role.RadioButton,
            ),
        tone = if (selected) PanelTone.Selected else PanelTone.Default,
        padding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // onClick is null so the radio button does not take clicks of its own; taps anywhere
            // in the row go through the panel's selectable modifier instead.
            RadioButton(
                selected = selected,
                onClick = null,
                colors = RadioButtonDefaults.colors(
                    selectedColor = c.cyan,
                    unselectedColor = c.lineStrong,
                ),
            )
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(title, color = c.text, style = NgTheme.type.body.copy(fontWeight = FontWeight.SemiBold))
                Text(hint, color = c.text2, style = NgTheme.type.sub)
            }
        }
    }
}

/**
 * Shows either the error text or a helper line above the confirm button. Text returns Unit, which
 * is non-null, so the elvis branch runs only when state.error is null. The helper wording switches
 * from pending to ready once a pick exists.
 */
@Composable
private fun ConfirmBar(state: BinaryConflictState, onAction: (BinaryConflictAction) -> Unit) {
    NgActionBar {
        state.error?.let { error ->
            Text(
                error.asString(),
                color = NgTheme.colors.err,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
                style = NgTheme.type.sub,
            )
        } ?: HelperText(
            stringResource(
                if (state.pick != null) Res.string.binary_helper_ready else Res.string.binary_helper_pending,
            ),
        )
        // Enablement comes from state.canConfirm rather than from pick here, so the view model can
        // also block confirming, for example while work is in progress.
        NgButton(
            stringResource(Res.string.binary_confirm),
            onClick = { onAction(BinaryConflictAction.OnConfirm) },
            modifier = Modifier.fillMaxWidth(),
            style = NgButtonStyle.Primary,
            icon = NgIcons.check,
            enabled = state.canConfirm,
        )
    }
}

/**
 * The local version gets the keep-mine wording; any other version is titled with its author's
 * name.
 */
@Composable
private fun keepTitle(version: VersionUi) = if (version.isLocal) {
    stringResource(Res.string.binary_keep_mine)
} else {
    stringResource(Res.string.binary_keep_one, version.author.asString())
}

@Composable
private fun keepHint(other: VersionUi) = if (other.isLocal) {
    stringResource(Res.string.binary_keep_mine_hint)
} else {
    stringResource(Res.string.binary_keep_one_hint, other.author.asString())
}
