/*
 * Lays out the merged result as rows of a lazy list, each wrapped in diffFrame so the top edge,
 * the lines and the bottom edge read as one bordered block, and each line is coloured by which
 * side it came from.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.Modifier
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.Res
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_result_pending
import org.jetbrains.compose.resources.stringResource

// Adds the merged result to the list: a framed top edge, one row per result line,
// a framed bottom edge and the edit row.
private fun LazyListScope.resultItems(
    state: TextConflictState,
    onAction: (TextConflictAction) -> Unit,
) {
    item(key = "result-top") {
        Box(Modifier.diffFrame(isTop = true, isBottom = false))
    }
    // Keys come from line numbers, so numbers must be unique within result, because a lazy list
    // rejects duplicate keys.
    items(state.result, key = { "result-${it.number}" }) { line ->
        val c = NgTheme.colors
        Box(Modifier.diffFrame(isTop = false, isBottom = false)) {
            // The when covers every LineOrigin, so adding an origin means adding a branch here.
            when (line.origin) {
                // A pending line holds the count of still unresolved lines in its text.
                LineOrigin.PENDING -> CodeLine(
                    number = line.number,
                    text = stringResource(Res.string.text_result_pending, line.text.toInt()),
                    background = c.warnSub,
                    foreground = c.warn,
                )
                // FIRST takes the ours colour and SECOND the theirs colour.
                LineOrigin.FIRST -> CodeLine(line.number, line.text, background = c.oursLine)
                LineOrigin.SECOND -> CodeLine(line.number, line.text, background = c.theirsLine)
                // COMMON keeps CodeLine's default background.
                LineOrigin.COMMON -> CodeLine(line.number, line.text)
            }
        }
    }
    item(key = "result-bottom") {
        Box(Modifier.diffFrame(isTop = false, isBottom = true))
    }
    // The edit row follows the bottom edge, so it sits outside the framed block.
    item(key = "edit") {
        ResultEditRow(onAction)
    }
}
