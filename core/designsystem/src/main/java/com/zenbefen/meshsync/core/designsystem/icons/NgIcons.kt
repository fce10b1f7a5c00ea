/*
 * Builds a fixed set of vector icons from SVG path strings, each created once when NgIcons is
 * first accessed. Every line icon goes through the private icon helper: addPathNodes parses the
 * path text, and the helper adds it as one unfilled black stroke on a 24-unit viewport drawn at
 * 24dp. The MeshSync logo is built separately on a 96-unit viewport that is scaled down to the
 * same 24dp. It mixes a stroked path with filled squares.
 */
package com.zenbefen.meshsync.core.designsystem.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

/**
 * Line icons on a 24x24 grid, stroked at 1.5 with
 * square caps and miter joins.
 */
object NgIcons {
    /**
     * Lowercase commands are relative and uppercase are absolute, so "M3 11l9-8 9 8" runs from
     * (3,11) to (12,3) to (21,11), forming the roof peak.
     */
    val home: ImageVector = icon(
        "Home",
        "M3 11l9-8 9 8M5 10v11h14V10M10 21v-6h4v6",
    )
    /**
     * The outline traces (3,6), (9,6), (11,8), (21,8), (21,20) and (3,20), and z closes it back to
     * the start.
     */
    val folder: ImageVector = icon("Folder", "M3 6h6l2 2h10v12H3z")
    val devices: ImageVector = icon("Devices", "M3 5h13v10H3zM7 19h5M9.5 15v4M18 8h3v11h-5")
    val settings: ImageVector = icon(
        "Settings",
        "M4 7h10M18 7h2M14 5v4h4V5zM4 17h2M10 17h10M6 15v4h4v-4z",
    )
    val phone: ImageVector = icon("Phone", "M7 2h10v20H7zM11 18h2")
    val shareMap: ImageVector = icon(
        "ShareMap",
        "M3 5h5v5H3zM3 14h5v5H3zM16 9h5v6h-5zM8 7.5h4l4 4.5M8 16.5h4l4-4.5",
    )
    /**
     * The points (15,5), (8,12) and (15,19) point left, and Chevron below mirrors them to point
     * right.
     */
    val back: ImageVector = icon("Back", "M15 5l-7 7 7 7")
    val chevron: ImageVector = icon("Chevron", "M9 5l7 7-7 7")
    val plus: ImageVector = icon("Plus", "M12 4v16M4 12h16")
    val check: ImageVector = icon("Check", "M4 12l5 5L20 6")
    val close: ImageVector = icon("Close", "M6 6l12 12M18 6L6 18")
    val warning: ImageVector = icon("Warning", "M12 3l10 18H2zM12 10v5M12 17.5v1")
    /**
     * The circle is two half arcs, because SVG drops an arc whose end point equals its start.
     */
    val info: ImageVector = icon("Info", "M12 3a9 9 0 1 0 0 18a9 9 0 1 0 0-18zM12 11v6M12 7.5v1")
    val transfer: ImageVector = icon("Transfer", "M4 9h14l-4-4M20 15H6l4 4")
    val qr: ImageVector = icon(
        "Qr",
        "M3 3h7v7H3zM14 3h7v7h-7zM3 14h7v7H3zM14 14h3v3h-3zM19 14v3M14 20h7",
    )
    val textFile: ImageVector = icon(
        "TextFile",
        "M6 3h8l4 4v14H6zM14 3v4h4M9 12h6M9 16h6",
    )
    val file: ImageVector = icon("File", "M6 3h8l4 4v14H6zM14 3v4h4")
    val image: ImageVector = icon(
        "Image",
        "M3 4h18v16H3zM3 17l6-6 4 4 3-3 5 5M16 9h1",
    )
    val edit: ImageVector = icon("Edit", "M4 20h4L19 9l-4-4L4 16zM13 7l4 4")
    val pause: ImageVector = icon("Pause", "M8 5v14M16 5v14")
    val play: ImageVector = icon("Play", "M7 4l13 8-13 8z")
    val copy: ImageVector = icon("Copy", "M8 8h12v12H8zM4 16V4h12")
    /**
     * The arc runs from (6.3,6.3) to (17.7,6.3) the long way round, which leaves a gap at the top
     * for the stem.
     */
    val power: ImageVector = icon("Power", "M12 3v9M6.3 6.3a8 8 0 1 0 11.4 0")
    val block: ImageVector = icon("Block", "M12 3a9 9 0 1 0 0 18a9 9 0 1 0 0-18zM5.6 5.6l12.8 12.8")
    val share: ImageVector = icon(
        "Share",
        "M3 9h5v5H3zM16 3h5v5h-5zM16 16h5v5h-5zM8 10l8-5M8 13l8 5",
    )
    val delete: ImageVector = icon(
        "Delete",
        "M4 7h16M9 7V4h6v3M6 7v13h12V7M10 11v6M14 11v6",
    )
    val paste: ImageVector = icon(
        "Paste",
        "M8 4h8v3H8zM6 5H4v16h16V5h-2M9 12h6M9 16h6",
    )
    val cut: ImageVector = icon(
        "Cut",
        "M6 3l12 13M18 3L6 16M3 17h5v4H3zM16 17h5v4h-5z",
    )
    val restart: ImageVector = icon("Restart", "M4 4v6h6M20 12a8 8 0 1 1-2.3-5.7L20 9")

    /**
     * These status shapes are closed with z, so the miter join also applies at the closing corner;
     * they stay outlined, not filled.
     */
    val statusSquare: ImageVector = icon("StatusSquare", "M4 4h16v16H4z")
    val statusDiamond: ImageVector = icon("StatusDiamond", "M12 2l10 10-10 10L2 12z")
    val statusTriangle: ImageVector = icon("StatusTriangle", "M12 3l10 18H2z")

    /** Logo on a 96x96 viewport: a stroked "M" plus five filled squares. */
    val meshSync: ImageVector = ImageVector.Builder(
        "MeshSync",
        24.dp,
        24.dp,
        96f,
        96f,
    ).apply {
        // Each viewport unit is 0.25dp here, so a 9-unit stroke renders at 2.25dp. Square caps
        // push the M's ends 4.5 units beyond y=16 and y=80.
        addPath(
            pathData = addPathNodes("M14 80V16L48 56L82 16V80"),
            fill = null,
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 9f,
            strokeLineCap = StrokeCap.Square,
            strokeLineJoin = StrokeJoin.Miter,
        )
        // Each square is 24 units, or 6dp, on a side. They sit at the four corners and at the
        // centre, (36,44) to (60,68), and are filled with no stroke.
        listOf(
            "M2 4h24v24H2z",
            "M2 68h24v24H2z",
            "M70 4h24v24H70z",
            "M70 68h24v24H70z",
            "M36 44h24v24H36z",
        ).forEach { data ->
            addPath(pathData = addPathNodes(data), fill = SolidColor(Color.Black))
        }
    }.build()

    /**
     * Viewport and size are both 24, so one path unit equals 1dp. A null fill keeps open paths
     * like Plus as bare lines.
     */
    private fun icon(name: String, pathData: String): ImageVector =
        ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f).addPath(
            pathData = addPathNodes(pathData),
            fill = null,
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 1.5f,
            strokeLineCap = StrokeCap.Square,
            strokeLineJoin = StrokeJoin.Miter,
        ).build()
}
