/*
 * Draws a themed container: the tone is mapped to a border and fill colour pair from the current
 * theme, both are drawn over the shared panel shape, and the content is stacked in an evenly
 * spaced column.
 */
package com.zenbefen.meshsync.core.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.zenbefen.meshsync.core.designsystem.theme.NgColors
import com.zenbefen.meshsync.core.designsystem.theme.NgShapes
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme

/**
 * A panel: 1dp outline + fill in the colours of [tone], clipped to the panel shape,
 * optionally clickable.
 */
@Composable
fun NgPanel(
    modifier: Modifier = Modifier,
    tone: PanelTone = PanelTone.Default,
    onClick: (() -> Unit)? = null,
    onClickLabel: String? = null,
    padding: PaddingValues = PaddingValues(16.dp),
    spacing: Dp = 12.dp,
    contentDescription: String? = null,
    cornerRadius: Dp? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val c = NgTheme.colors
    // The pair comes back as (border, fill); only Selected changes the fill, while the other tones
    // keep the normal panel fill and vary only the outline.
    val (border, fill) = tone.colorsIn(c)
    // A corner radius replaces the size of the two cut corners of the panel shape.
    val shape = if (cornerRadius == null) NgShapes.panel else CutCornerShape(topEnd = cornerRadius, bottomStart = cornerRadius)
    // Clipping first keeps everything drawn later, including the click indication, inside the
    // shape.
    val base = modifier
        .clip(shape)
        .background(fill, shape)
        .border(1.dp, border, shape)
        .then(if (contentDescription != null) Modifier.semantics { this.contentDescription = contentDescription } else Modifier)
    // With a null onClick the panel has no button role and onClickLabel is ignored.
    val interactive = if (onClick != null) {
        Modifier.clickable(
            onClick = onClick,
            role = Role.Button,
            onClickLabel = onClickLabel,
        )
    } else {
        Modifier
    }
    // Padding comes after clickable, so taps on the padded margin still count as clicks.
    Column(
        modifier = base.then(interactive).padding(padding),
        verticalArrangement = Arrangement.spacedBy(spacing),
        content = content,
    )
}

/** Border and fill colours for this tone. */
private fun PanelTone.colorsIn(
    c: NgColors,
): Pair<Color, Color> = when (this) {
    PanelTone.Default -> c.line to c.panel
    PanelTone.Selected -> c.cyanEdge to c.cyanSub
    PanelTone.Warn -> c.warn to c.panel
    PanelTone.Ok -> c.ok to c.panel
    PanelTone.Info -> c.info to c.panel
}
