/*
 * Draws three flat design-system controls that read their colours and text style from NgTheme.
 * NgProgressBar clamps its fraction once and uses that one value for both the drawn fill and the
 * accessibility range. NgSegment is a RowScope extension, so it can only be placed inside a Row;
 * NgSegmentedRow provides that Row with a fixed gap. Each segment's weight(1f) then gives every
 * segment an equal share of the row width.
 */
package com.zenbefen.meshsync.core.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme

/**
 * Progress bar — a flat 6dp cyan fill on a bg-colored track with a thin 1dp
 * stroke. [fraction] is clamped to 0..1.
 */
@Composable
fun NgProgressBar(fraction: Float, modifier: Modifier = Modifier, label: String? = null) {
    val c = NgTheme.colors
    // Out-of-range input is pinned to the nearest end, so 1.4 becomes 1 and -0.2 becomes 0.
    val clamped = fraction.coerceIn(0f, 1f)
    Box(
        modifier =
            modifier
                .fillMaxWidth()
                .height(6.dp)
                .background(c.bg)
                .border(1.dp, c.lineStrong)
                .semantics {
                    // A step count of 0 reports a continuous range rather than discrete steps.
                    progressBarRangeInfo = ProgressBarRangeInfo(clamped, 0f..1f, 0)
                    // A content description is set only when a label is given.
                    if (label != null) contentDescription = label
                },
    ) {
        // The fill width is the clamped share of the track: 0.25 on a 200dp track gives a 50dp
        // cyan fill.
        Box(
            modifier =
                Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(clamped)
                    .background(c.cyan),
        )
    }
}

/**
 * The shared segmented-button look: toggles between an inactive 1dp-border look
 * and a hard-filled active look, showing a check icon when selected.
 */
@Composable
fun RowScope.NgSegment(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tone: Tone? = Tone.Accent,
) {
    val c = NgTheme.colors
    val accent = tone.foreground(c)
    // Padding comes after selectable, so the whole bordered area up to the 48dp minimum height
    // takes clicks while only the content is inset.
    Row(
        modifier =
            modifier
                .weight(1f)
                .defaultMinSize(minHeight = 48.dp)
                .background(if (selected) tone.background(c) else c.panel)
                .border(1.dp, if (selected) accent else c.lineStrong)
                .selectable(selected = selected, onClick = onClick, role = Role.Tab)
                .padding(horizontal = 6.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // When unselected with the Accent tone, the text uses the plain text colour; every other
        // case, including a null tone, uses the tone's foreground colour.
        val plainText = !selected && tone == Tone.Accent
        val textColor = if (plainText) c.text else accent
        if (selected) {
            // The icon has no description because the label beside it already names the segment.
            Icon(NgIcons.check, contentDescription = null, modifier = Modifier.size(14.dp), tint = textColor)
        }
        Text(text = label, color = textColor, textAlign = TextAlign.Center, style = NgTheme.type.segment)
    }
}

/**
 * The spacing contract for a row of [NgSegment] buttons — a full-width row with a
 * uniform 6dp gap between the buttons.
 */
@Composable
fun NgSegmentedRow(
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    // Segments are top-aligned, so buttons whose text wraps to different heights still line up at
    // their tops.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
        content = content,
    )
}
