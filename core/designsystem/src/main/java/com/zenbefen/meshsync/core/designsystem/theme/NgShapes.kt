package com.zenbefen.meshsync.core.designsystem.theme

import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.ui.unit.dp

/**
 * Geometric shape tokens. The signature look is cut-corner geometry: panels
 * snip opposite corners (top-end + bottom-start) and buttons snip a single
 * corner (bottom-end).
 */
object NgShapes {
    /** General surface — cuts the top-end and bottom-start corners. */
    val panel: CutCornerShape = CutCornerShape(
        topStart = 0.dp, topEnd = 10.dp, bottomEnd = 0.dp, bottomStart = 10.dp,
    )

    /** Primary actions — cuts only the bottom-end corner. */
    val button: CutCornerShape = CutCornerShape(
        topStart = 0.dp, topEnd = 0.dp, bottomEnd = 6.dp, bottomStart = 0.dp,
    )

    /** Avatars / chips — cuts only the top-end corner. */
    val avatar: CutCornerShape = CutCornerShape(
        topStart = 0.dp, topEnd = 8.dp, bottomEnd = 0.dp, bottomStart = 0.dp,
    )
}
