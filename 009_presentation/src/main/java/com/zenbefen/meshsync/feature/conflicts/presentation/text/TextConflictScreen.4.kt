/*
 * Renders one side of a text conflict hunk as a column: a header row showing the version's author
 * and, when known, its clock, followed by that side's code lines or a placeholder when it has
 * none. The isFirst flag picks every side-specific color, so one composable serves both sides. The
 * dimmed flag fades the whole column and is also passed to each line as its strike setting.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zenbefen.meshsync.core.designsystem.components.background
import com.zenbefen.meshsync.core.designsystem.components.foreground
import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.feature.conflicts.presentation.common.VersionUi
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.Res
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_empty_side
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_side_header
import org.jetbrains.compose.resources.stringResource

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
    val headerFg = foreground(tone, c)
    val headerBg = background(tone, c)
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
