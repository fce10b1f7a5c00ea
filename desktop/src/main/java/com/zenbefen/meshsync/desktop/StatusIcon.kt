/*
 * Paints a tray icon for one TrayStatus: a filled circle spanning the smaller side of the draw
 * area, with a white glyph on top. Glyph points are fractions of that side scaled by p, and stroke
 * widths scale with it too, so the icon keeps its look at any rendered size. intrinsicSize only
 * supplies a default of 64.
 */
package com.zenbefen.meshsync.desktop

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.painter.Painter

/** Colored status circle with a white glyph (check / arc / pause / cross / exclamation). */
class StatusIcon(private val status: TrayStatus) : Painter() {
    override val intrinsicSize = Size(SIZE, SIZE)

    override fun DrawScope.onDraw() {
        val s = size.minDimension
        // The stroke is 11% of the side. At 64 that is about 7.04, and the bar glyphs use 1.2
        // times that, about 8.45.
        val stroke = s * 0.11f
        drawCircle(color(status), radius = s / 2f)

        // Maps unit-square fractions to pixels. For example, at s = 64, p(0.5f, 0.73f) gives (32,
        // 46.72).
        fun p(x: Float, y: Float) = Offset(x * s, y * s)

        when (status) {
            TrayStatus.Running -> {
                drawLine(Color.White, p(0.27f, 0.53f), p(0.43f, 0.69f), stroke, StrokeCap.Round)
                drawLine(Color.White, p(0.43f, 0.69f), p(0.75f, 0.33f), stroke, StrokeCap.Round)
            }
            TrayStatus.Starting -> {
                // The arc starts at -90 degrees, the top, and sweeps 270 degrees clockwise,
                // leaving a quarter gap. The 0.46 box starting at 0.27 is centred, since 0.27 +
                // 0.23 = 0.5.
                drawArc(Color.White, -90f, 270f, false, topLeft = p(0.27f, 0.27f),
                    size = Size(s * 0.46f, s * 0.46f), style = Stroke(stroke, cap = StrokeCap.Round))
            }
            TrayStatus.Paused -> {
                drawLine(Color.White, p(0.38f, 0.28f), p(0.38f, 0.72f), stroke * 1.2f, StrokeCap.Round)
                drawLine(Color.White, p(0.62f, 0.28f), p(0.62f, 0.72f), stroke * 1.2f, StrokeCap.Round)
            }
            TrayStatus.Failed -> {
                drawLine(Color.White, p(0.32f, 0.32f), p(0.68f, 0.68f), stroke, StrokeCap.Round)
                drawLine(Color.White, p(0.68f, 0.32f), p(0.32f, 0.68f), stroke, StrokeCap.Round)
            }
            TrayStatus.Missing -> {
                drawLine(Color.White, p(0.5f, 0.26f), p(0.5f, 0.55f), stroke * 1.2f, StrokeCap.Round)
                drawCircle(Color.White, radius = stroke * 0.7f, center = p(0.5f, 0.73f))
            }
        }
    }

    private fun color(status: TrayStatus) = when (status) {
        TrayStatus.Running -> Color(0xFF2E9E5B)   // green
        TrayStatus.Starting -> Color(0xFF2F7DD1)  // blue
        TrayStatus.Paused -> Color(0xFF6F757D)    // grey
        TrayStatus.Failed -> Color(0xFFD1453B)    // red
        TrayStatus.Missing -> Color(0xFFC77E12)   // amber
    }

    private companion object {
        const val SIZE = 64f
    }
}
