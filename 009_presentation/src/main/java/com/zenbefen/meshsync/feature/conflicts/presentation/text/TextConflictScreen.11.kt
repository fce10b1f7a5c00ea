/*
 * Builds the framed text-diff list for a conflict screen. compareItems emits one lazy-list item
 * per diff block and wraps each in diffFrame, so the side borders run unbroken down the whole
 * list. Only the first and last blocks add a top or bottom edge. drawHunkLines draws just the top
 * and bottom edges of a conflict band, and both kinds of block forward their user actions to
 * onAction.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import com.zenbefen.meshsync.core.designsystem.theme.NgColors
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.feature.conflicts.presentation.common.VersionUi

private fun LazyListScope.compareItems(
    state: TextConflictState,
    first: VersionUi,
    second: VersionUi,
    onAction: (TextConflictAction) -> Unit
) {
    // index is the position in state.blocks and only sets the frame edges. Expanding sends
    // block.blockIndex instead. A single block is both top and bottom, so it gets a closed box.
    state.blocks.forEachIndexed { index, block ->
        val isTop = index == 0
        val isBottom = index == state.blocks.lastIndex
        when (block) {
            is DiffBlockUi.Context -> item {
                ContextBlock(
                    block = block,
                    modifier = Modifier.diffFrame(isTop = isTop, isBottom = isBottom),
                    onExpand = { onAction(TextConflictAction.OnExpandContext(block.blockIndex)) }
                )
            }
            is DiffBlockUi.Hunk -> item {
                HunkBlock(
                    hunk = block,
                    total = state.hunkTotal,
                    first = first,
                    second = second,
                    // O frame é no CONTAINER, espessura fixa, independente do conteúdo.
                    modifier = Modifier.diffFrame(isTop = isTop, isBottom = isBottom),
                    onAction = onAction
                )
            }
        }
    }
}

/** Linha do MEIO: só a borda horizontal das duas faixas de conflito. */
private fun DrawScope.drawHunkLines(c: NgColors) {
    // Each line is centred half a stroke inside the bounds so its full width stays visible. With a
    // 3px stroke, the top line sits at y = 1.5 and covers 0 to 3.
    val stroke = 1.dp.toPx()
    drawLine(
        c.lineStrong,
        Offset(0f, stroke / 2),
        Offset(size.width, stroke / 2),
        strokeWidth = stroke
    )
    drawLine(
        c.lineStrong,
        Offset(0f, size.height - stroke / 2),
        Offset(size.width, size.height - stroke / 2),
        strokeWidth = stroke
    )
}

/** Container com a borda LATERAL + linha horizontal nos limites do diff completo. */
@Composable
private fun Modifier.diffFrame(isTop: Boolean, isBottom: Boolean): Modifier {
    // The colors are read here because the drawBehind lambda is not composable, so it uses the
    // captured value.
    val c = NgTheme.colors
    return this.drawBehind {
        val stroke = 1.dp.toPx()
        drawLine(c.lineStrong, Offset(stroke / 2, 0f), Offset(stroke / 2, size.height), strokeWidth = stroke)
        drawLine(
            c.lineStrong, Offset(size.width - stroke / 2, 0f),
            Offset(size.width - stroke / 2, size.height), strokeWidth = stroke
        )
        // The frame draws no edge between blocks, so stacked items read as one continuous box.
        if (isTop) {
            drawLine(
                c.lineStrong,
                Offset(0f, stroke / 2),
                Offset(size.width, stroke / 2),
                strokeWidth = stroke
            )
        }
        if (isBottom) {
            drawLine(
                c.lineStrong,
                Offset(0f, size.height - stroke / 2),
                Offset(size.width, size.height - stroke / 2),
                strokeWidth = stroke
            )
        }
    }
}
