/*
 * Renders a shaped, bordered, clickable row holding an optional icon and an uppercase label. One
 * color triple, chosen from the enabled state, the style and the theme colors, sets the fill and
 * border and the content color shared by icon and label. Shape and text style come from the theme
 * objects.
 */
package com.zenbefen.meshsync.core.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.zenbefen.meshsync.core.designsystem.theme.NgShapes
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme

/**
 * Defaults give a Secondary button at least 48dp tall with 20dp side padding; tone is read only by
 * the Tertiary style.
 */
@Composable
fun NgButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: NgButtonStyle = NgButtonStyle.Secondary,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    height: Dp = 48.dp,
    contentPadding: PaddingValues = PaddingValues(horizontal = 20.dp),
    fontSize: TextUnit = TextUnit.Unspecified,
    tone: Tone? = Tone.Accent,
) {
    val c = NgTheme.colors
    // Border, fill and content colors; a disabled button overrides the style.
    val (border, fill, fg) = when {
        // Because enabled is tested first, a disabled Primary button gets line, disabledBg and
        // disabledText rather than cyan.
        !enabled -> Triple(c.line, c.disabledBg, c.disabledText)
        style == NgButtonStyle.Primary -> Triple(c.cyan, c.cyan, c.bg)
        style == NgButtonStyle.Danger -> Triple(c.err, c.bg, c.err)
        style == NgButtonStyle.Tertiary -> Triple(Color.Transparent, Color.Transparent, tone.foreground(c))
        else -> Triple(c.lineStrong, c.bg, c.text)
    }

    // Order matters: clip comes before background and clickable so the press indication stays
    // inside the shape, and padding comes after clickable so the padded area also takes taps; a
    // disabled button is still drawn but ignores clicks.
    Row(
        modifier = modifier
            .defaultMinSize(minHeight = height)
            .clip(NgShapes.button)
            .background(fill, NgShapes.button)
            .border(1.dp, border, NgShapes.button)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(contentPadding),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description since the label names the action; it sits 8dp from
        // the label and uses the same tint.
        if (icon != null) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = fg,
            )
        }
        // Always uppercase; an Unspecified fontSize keeps the theme button size, and any other
        // value replaces only the size.
        Text(
            text = text.uppercase(),
            color = fg,
            textAlign = TextAlign.Center,
            style = NgTheme.type.button.copy(
                fontSize = if (fontSize == TextUnit.Unspecified) NgTheme.type.button.fontSize else fontSize,
            ),
        )
    }
}
