/*
 * Renders one conflict hunk as a panel with a divider, where the hunk's nullable pick decides the
 * badge state and which version side is dimmed, and pick changes are only reported upward through
 * onAction.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp

import com.zenbefen.meshsync.core.designsystem.components.NgBadge
import com.zenbefen.meshsync.core.designsystem.components.NgSectionLabel
import com.zenbefen.meshsync.core.designsystem.components.NgSegmentedRow
import com.zenbefen.meshsync.core.designsystem.components.Tone
import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.feature.conflicts.presentation.common.VersionUi
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.Res
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_hunk_resolved
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_hunk_title
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_hunk_undecided
import org.jetbrains.compose.resources.stringResource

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
                label = stringResource(if (hunk.pick != null) Res.string.text_hunk_resolved else Res.string.text_hunk_undecided),
                tone = if (hunk.pick != null) Tone.Ok else Tone.Warn,
                leading = if (hunk.pick != null) NgIcons.check else NgIcons.warning,
            )
        }

        NgSegmentedRow(Modifier.padding(horizontal = 12.dp)) {
            // The row's own scope is passed as this so the helper can emit segments into it, and
            // any selection goes back out through onAction.
            hunkBlockSegments(first, second, hunk, onAction, this)
        }

        // The boolean marks the first side as true and the second as false, while the dim flag
        // comes from the pick.
        HunkSide(first, hunk.firstLines, true, dimFirst)
        HunkSide(second, hunk.secondLines, false, dimSecond)
    }
}
