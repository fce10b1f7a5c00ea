/*
 * Draws small status tags in the design-system theme. Each Tone maps to a foreground color and a
 * paler fill, which NgBadge uses for text, icon and frame. Likewise, each SyncStatus maps to an
 * icon and color pair that NgStatusLabel draws beside uppercased text.
 */
package com.zenbefen.meshsync.core.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.designsystem.theme.NgColors
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme

/**
 * Tone color for the badge text, icon and frame; Neutral (or no tone) uses text2 instead of a status color.
 */
fun Tone?.foreground(c: NgColors): Color = when (this) {
    Tone.Neutral, null -> c.text2
    Tone.Ok -> c.ok
    Tone.Warn -> c.warn
    Tone.Error -> c.err
    Tone.Info -> c.info
    Tone.Accent -> c.cyan
}

/**
 * Badge fill: Neutral (or no tone) is Transparent, so a neutral badge shows only its frame; other tones use the
 * Sub variant of their foreground color.
 */
fun Tone?.background(c: NgColors): Color = when (this) {
    Tone.Neutral, null -> Color.Transparent
    Tone.Ok -> c.okSub
    Tone.Warn -> c.warnSub
    Tone.Error -> c.errSub
    Tone.Info -> c.infoSub
    Tone.Accent -> c.cyanSub
}

/** Badge: UPPERCASE text inside a 1dp frame in the tone color. */
@Composable
fun NgBadge(
    text: String,
    modifier: Modifier = Modifier,
    tone: Tone = Tone.Neutral,
    icon: ImageVector? = null,
) {
    val c = NgTheme.colors
    val fg = tone.foreground(c)
    // Background and border are applied before padding, so both cover the whole 22dp-high box. The
    // 8dp horizontal padding insets only the content.
    Row(
        modifier = modifier
            .height(22.dp)
            .background(tone.background(c))
            .border(1.dp, fg)
            .padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is optional and shares fg with the text. Its null content description leaves
        // only the text to be announced.
        if (icon != null) Icon(icon, null, Modifier.size(14.dp), fg)
        Text(
            text = text.uppercase(),
            color = fg,
            style = NgTheme.type.tag,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Status label: a small glyph + UPPERCASE text in the status color. */
@Composable
fun NgStatusLabel(status: SyncStatus, text: String, modifier: Modifier = Modifier) {
    val c = NgTheme.colors
    // The status chooses both glyph and color, so the icon and text always share one color.
    val (icon, color) = status.glyph(c)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, Modifier.size(14.dp), color)
        Text(text.uppercase(), color = color, style = NgTheme.type.tag, maxLines = 1)
    }
}

/**
 * For example, Offline gives a triangle in the warn color, and Paused a pause icon in text2.
 */
fun SyncStatus.glyph(c: NgColors): Pair<ImageVector, Color> = when (this) {
    SyncStatus.Connected -> NgIcons.statusSquare to c.ok
    SyncStatus.Syncing -> NgIcons.statusDiamond to c.cyan
    SyncStatus.Offline -> NgIcons.statusTriangle to c.warn
    SyncStatus.Paused -> NgIcons.pause to c.text2
    SyncStatus.Error -> NgIcons.warning to c.err
}
