/*
 * Renders one numbered line of code for the text-conflict view: a right-aligned line number next
 * to the code text, which can be shifted to a background colour, have one character range
 * highlighted and be struck through as a whole.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme

// The CodeLine composable draws one line of code with its line number, an optional
// highlighted range and an optional strike-through.
@Composable
private fun CodeLine(
    number: Int,
    text: String,
    background: Color = Color.Transparent,
    foreground: Color = NgTheme.colors.text,
    highlight: IntRange? = null,
    highlightColor: Color = Color.Transparent,
    strike: Boolean = false,
) {
    val c = NgTheme.colors
    Row(
        Modifier.fillMaxWidth().background(background).padding(end = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The fixed 28dp number column keeps the code text of every row starting at the same
        // x-position.
        Text(
            number.toString(),
            Modifier.width(28.dp).padding(end = 4.dp),
            color = c.text2,
            textAlign = TextAlign.End,
            style = NgTheme.type.lineNumber,
        )
        val annotated = buildAnnotatedString {
            // The guard keeps the prefix substring in bounds; a range starting past the end leaves
            // the line unstyled. Example: "abcdef" with 2..9 gives "ab", highlighted "cdef", empty
            // suffix.
            if (highlight != null && highlight.first <= text.length) {
                append(text.substring(0, highlight.first))
                withStyle(SpanStyle(background = highlightColor)) {
                    // The end is clamped to the text length, so a range running past the line
                    // highlights up to its end.
                    append(text.substring(highlight.first, (highlight.last + 1).coerceAtMost(text.length)))
                }
                // Whatever follows the range; empty when the range reaches the end.
                append(text.substring((highlight.last + 1).coerceAtMost(text.length)))
            } else {
                append(text)
            }
        }
        // weight(1f) gives the code all width left after the number, and the 20dp minimum height
        // keeps empty lines visible.
        Text(
            annotated,
            Modifier.weight(1f).heightIn(min = 20.dp),
            color = foreground,
            style = NgTheme.type.code.copy(textDecoration = if (strike) TextDecoration.LineThrough else null),
        )
    }
}
