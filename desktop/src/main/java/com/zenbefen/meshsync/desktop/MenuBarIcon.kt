/*
 * Draws a five-vertex white glyph as a Compose Painter. onDraw takes one uniform scale from the
 * shorter side of the draw scope, centres the glyph's bounding box, and maps every glyph-space
 * point through a local helper. Drawing order is faint links, then the legs and diagonals, then
 * the vertex squares, so later shapes cover earlier line ends. The companion holds the fixed glyph
 * geometry and a macOS tray property name.
 */
package com.zenbefen.meshsync.desktop

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter

/**
 * Vector glyph of the desktop tray / menu-bar icon: a white square on each of five vertices, two
 * vertical legs, two diagonals into the centre and two faint links from the centre to the bottom
 * vertices, drawn white-on-transparent and centred in the draw scope.
 */
class MenuBarIcon : Painter() {

    /**
     * This 44 by 44 default applies only when no explicit bounds are given; onDraw scales to
     * whatever size it actually receives.
     */
    override val intrinsicSize = Size(SIZE, SIZE)

    override fun DrawScope.onDraw() {
        // For a 44 by 44 scope, scale is 44 / 367.74 ≈ 0.1197. The 340.5-wide glyph then spans
        // about 40.7, so originX is about 1.6, and the 325.5-high glyph spans about 39.0, so
        // originY is about 2.5.
        val scale = size.minDimension / EXTENT
        val originX = (size.width - GLYPH_WIDTH * scale) / 2f
        val originY = (size.height - GLYPH_HEIGHT * scale) / 2f

        // Maps a glyph-space point into the draw scope by translating its origin and scaling it.
        fun toCanvas(x: Float, y: Float): Offset =
            Offset(originX + (x - MIN_X) * scale, originY + (y - MIN_Y) * scale)

        // Link lines first, so the squares paint over both line ends at every junction.
        listOf(BOTTOM_LEFT, BOTTOM_RIGHT).forEach { endpoint ->
            drawLine(
                color = Color.White.copy(alpha = LINK_ALPHA),
                start = toCanvas(CENTRE.x, CENTRE.y),
                end = toCanvas(endpoint.x, endpoint.y),
                strokeWidth = LINK_WIDTH * scale,
            )
        }

        // The legs are thicker than the diagonals, and each joins a top vertex to the bottom
        // vertex straight below it.
        drawLine(
            color = Color.White,
            start = toCanvas(TOP_LEFT.x, TOP_LEFT.y),
            end = toCanvas(BOTTOM_LEFT.x, BOTTOM_LEFT.y),
            strokeWidth = LEG_WIDTH * scale,
        )
        drawLine(
            color = Color.White,
            start = toCanvas(TOP_RIGHT.x, TOP_RIGHT.y),
            end = toCanvas(BOTTOM_RIGHT.x, BOTTOM_RIGHT.y),
            strokeWidth = LEG_WIDTH * scale,
        )
        drawLine(
            color = Color.White,
            start = toCanvas(TOP_LEFT.x, TOP_LEFT.y),
            end = toCanvas(CENTRE.x, CENTRE.y),
            strokeWidth = DIAGONAL_WIDTH * scale,
        )
        drawLine(
            color = Color.White,
            start = toCanvas(TOP_RIGHT.x, TOP_RIGHT.y),
            end = toCanvas(CENTRE.x, CENTRE.y),
            strokeWidth = DIAGONAL_WIDTH * scale,
        )

        // One square centred on each vertex, in one uniform white fill.
        listOf(TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, CENTRE).forEach { vertex ->
            val half = SQUARE / 2f
            // topLeft is shifted half a square from the vertex, so the 80-unit square at TOP_LEFT
            // spans glyph x 78 to 158, which matches MIN_X.
            drawRect(
                color = Color.White,
                topLeft = toCanvas(vertex.x - half, vertex.y - half),
                size = Size(SQUARE * scale, SQUARE * scale),
            )
        }
    }

    companion object {
        /** The system property that makes AWT template-tint a `TrayIcon` image on macOS. */
        const val TEMPLATE_PROPERTY = "apple.awt.enableTemplateImages"

        /**
         * Every length below is in glyph-space units and is multiplied by scale at draw time; only
         * SIZE is in output units.
         */
        private const val SIZE = 44f
        private const val SQUARE = 80f
        private const val LEG_WIDTH = 23f
        private const val DIAGONAL_WIDTH = 21f
        private const val LINK_WIDTH = 9f
        private const val LINK_ALPHA = 0.45f

        // Vertex centres in glyph space.
        private val TOP_LEFT = Offset(118f, 125.5f)
        private val TOP_RIGHT = Offset(378.5f, 125.5f)
        private val BOTTOM_LEFT = Offset(118f, 371f)
        private val BOTTOM_RIGHT = Offset(378.5f, 371f)
        private val CENTRE = Offset(248f, 279f)

        // Bounding box of the glyph, squares included.
        private const val MIN_X = 78f
        private const val MIN_Y = 85.5f
        private const val GLYPH_WIDTH = 340.5f
        private const val GLYPH_HEIGHT = 325.5f
        /**
         * This is larger than both GLYPH_WIDTH and GLYPH_HEIGHT, so the scaled glyph always fits
         * inside the shorter side with a small margin.
         */
        private const val EXTENT = 367.74002f
    }
}
