/*
 * Draws a full-width NgPanel holding a row with a tone-tinted icon beside an optional title and a
 * body text, followed by any extra content. The icon size also picks the text styling: above 20.dp
 * the title uses h2 and the body uses text2.
 */
package com.zenbefen.meshsync.core.designsystem.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme

/**
 * Icon + text informational row inside an [NgPanel]. The icon tint follows
 * the panel `tone`.
 *
 * @param icon override of the tone-driven default glyph. Defaults to the
 * warning glyph for the warn tone and the info glyph for every other tone.
 * @param iconSize 20.dp by default; larger sizes switch the title to h2 and
 * the body to the secondary text colour.
 */
@Composable
fun NgCallout(
    text: String,
    modifier: Modifier = Modifier,
    title: String? = null,
    tone: PanelTone = PanelTone.Info,
    icon: ImageVector = if (tone == PanelTone.Warn) NgIcons.warning else NgIcons.info,
    iconSize: Dp = 20.dp,
    spacing: Dp = 12.dp,
    padding: Dp = 16.dp,
    action: @Composable () -> Unit = {},
) {
    val c = NgTheme.colors
    // Warn, Ok and Selected get their own colours; any other tone, including the default Info,
    // falls back to c.info.
    val tint = when (tone) {
        PanelTone.Warn -> c.warn
        PanelTone.Ok -> c.ok
        PanelTone.Selected -> c.cyan
        else -> c.info
    }
    // fillMaxWidth is chained onto the caller's modifier, so the panel always fills the width
    // whatever the caller passes.
    NgPanel(modifier = modifier.fillMaxWidth(), tone = tone, padding = PaddingValues(padding), spacing = spacing) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            androidx.compose.material3.Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(iconSize),
                tint = tint,
            )
            // weight(1f) gives the text column the row width left after the icon and the 12.dp
            // gap.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                if (title != null) {
                    androidx.compose.material3.Text(
                        text = title,
                        style = when {
                            // The comparison is strict, so the default 20.dp keeps h3 and 24.dp
                            // switches to h2.
                            iconSize > 20.dp -> NgTheme.type.h2
                            else -> NgTheme.type.h3
                        },
                        color = c.text,
                    )
                }
                androidx.compose.material3.Text(
                    text = text,
                    style = NgTheme.type.sub,
                    color = when {
                        iconSize > 20.dp -> c.text2
                        else -> c.text
                    },
                )
            }
        }
        // Extra content is emitted inside the panel after the icon-and-text row, not inside the
        // text column.
        action()
    }
}
