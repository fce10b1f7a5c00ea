/*
 * Small square marks in the avatar shape: a device avatar (an icon or an initial), a row of
 * overlapping initials, and a tile that frames an item's type icon.
 */
package com.zenbefen.meshsync.core.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zenbefen.meshsync.core.designsystem.theme.NgShapes
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme

/**
 * Avatar: [icon] if given, else [initial] uppercased. [accent] draws it in cyan, [green] in the ok
 * colour; otherwise it is neutral.
 */
@Composable
fun NgAvatar(
    icon: ImageVector? = null,
    initial: String? = null,
    size: Dp = 40.dp,
    accent: Boolean = false,
    green: Boolean = false,
) {
    val c = NgTheme.colors
    val (fg, fill, edge) = when {
        accent -> Triple(c.cyan, c.cyanSub, c.cyanEdge)
        green -> Triple(c.ok, c.okSub, c.ok)
        else -> Triple(c.text, c.raised, c.lineStrong)
    }
    Box(
        modifier = Modifier
            .size(size)
            .background(fill, NgShapes.avatar)
            .border(1.dp, edge, NgShapes.avatar),
        contentAlignment = Alignment.Center,
    ) {
        if (icon != null) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(size * 0.55f), tint = fg)
        } else if (initial != null) {
            Text(
                initial.uppercase(),
                color = fg,
                style = NgTheme.type.h3.copy(fontSize = NgTheme.type.h3.fontSize * (size / 40.dp)),
                maxLines = 1,
            )
        }
    }
}

/** Overlapping row of small initial avatars, e.g. the devices a folder is shared with. */
@Composable
fun NgAvatarStack(initials: List<String>) {
    Row(horizontalArrangement = Arrangement.spacedBy((-6).dp)) {
        initials.forEach { NgAvatar(initial = it, size = 24.dp) }
    }
}

/** Framed square holding an item's type icon. */
@Composable
fun NgTile(icon: ImageVector) {
    val c = NgTheme.colors
    Box(
        modifier = Modifier
            .size(40.dp)
            .background(c.raised, NgShapes.avatar)
            .border(1.dp, c.line, NgShapes.avatar),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = c.cyan)
    }
}

/** Chip: [text] with an optional [leading] mark, in a thin frame. */
@Composable
fun NgChip(text: String, leading: (@Composable () -> Unit)? = null) {
    val c = NgTheme.colors
    Row(
        modifier = Modifier
            .background(c.raised)
            .border(1.dp, c.line)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        leading?.invoke()
        Text(text, color = c.text, style = NgTheme.type.chip, maxLines = 1)
    }
}

/** Wrapping row of chips with a 6dp gap both ways. */
@Composable
fun NgChips(content: @Composable () -> Unit) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) { content() }
}

/** Uppercase section heading in the secondary text colour. */
@Composable
fun NgSectionLabel(text: String, modifier: Modifier = Modifier) {
    Text(text.uppercase(), modifier = modifier, color = NgTheme.colors.text2, style = NgTheme.type.label)
}

/** An icon and a label side by side, both in [color]. */
@Composable
fun NgIconText(icon: ImageVector, text: String, color: Color) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(14.dp), tint = color)
        Text(text, color = color, style = NgTheme.type.tag, maxLines = 1)
    }
}
