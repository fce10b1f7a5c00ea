/*
 * Tests MergeDocument, InlineHighlight and TextDifference. MergeDocument splits two texts into
 * Common blocks and numbered Hunks. It renders them from a map of hunk index to HunkResolution,
 * either plainly or with conflict markers. InlineHighlight finds the changed word span in a pair
 * of lines. TextDifference reports line-ending and final-newline changes.
 */
package com.zenbefen.meshsync.feature.conflicts.domain.merge

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class MergeTextTest {
    @Test
    fun `a document renders each hunk by its resolution and keeps line endings`() {
        // The first text is the current version and the second is the copy. The blocks hold lines
        // without their CRLF endings, and rendering puts those endings back.
        val doc = MergeDocument.of("a\r\nb\r\nc\r\nd\r\n", "a\r\nx\r\nc\r\n")
        assertEquals(
            listOf(
                MergeBlock.Common(listOf("a")),
                MergeBlock.Hunk(0, listOf("b"), listOf("x")),
                MergeBlock.Common(listOf("c")),
                MergeBlock.Hunk(1, listOf("d"), emptyList()),
            ),
            doc.blocks,
        )
        // Hunk 1 has no resolution, so render returns null instead of a partial text.
        assertNull(doc.render(mapOf(0 to HunkResolution.COPY)))
        assertEquals("a\r\nx\r\nc\r\n", doc.render(mapOf(0 to HunkResolution.COPY, 1 to HunkResolution.COPY)))
        assertEquals(
            "a\r\nb\r\nx\r\nc\r\nd\r\n",
            doc.render(mapOf(0 to HunkResolution.BOTH_CURRENT_FIRST, 1 to HunkResolution.CURRENT)),
        )
        // Neither side alone gives the expected output. The copy's line comes first and the
        // current "b" comes last, with no final newline.
        assertEquals("x\nb", MergeDocument.of("b", "x\n").render(mapOf(0 to HunkResolution.BOTH_COPY_FIRST)))
        // An empty current text gives one hunk whose current side has no lines.
        assertEquals("x\n", MergeDocument.of("", "x\n").render(mapOf(0 to HunkResolution.COPY)))
    }

    @Test
    fun `unresolved hunks are written out as conflict markers`() {
        val doc = MergeDocument.of("a\nb\nc\n", "a\nx\nc\n")
        val text = doc.renderWithMarkers(emptyMap(), "mine", "theirs")
        // An unresolved hunk puts the current lines after the first label and the copy lines after
        // the second label.
        assertEquals("a\n<<<<<<< mine\nb\n=======\nx\n>>>>>>> theirs\nc\n", text)
        assertTrue(MergeDocument.hasConflictMarkers(text))
        assertEquals("a\nb\nc\n", doc.renderWithMarkers(mapOf(0 to HunkResolution.CURRENT), "mine", "theirs"))
        // Runs of "=" or "<" shorter than a marker line do not count as markers.
        assertFalse(MergeDocument.hasConflictMarkers("a\n== not a marker\n<< no"))
    }

    @Test
    fun `inline highlight marks the changed words only`() {
        // Offsets are character positions with an exclusive end. The whole word "x" against
        // "xvvvv" is marked, not just the added letters.
        assertEquals(InlineSpan(9, 10) to InlineSpan(9, 14), InlineHighlight.between("Forneceu x", "Forneceu xvvvv"))
        assertEquals(InlineSpan(4, 7) to InlineSpan(4, 8), InlineHighlight.between("the cat sat", "the bird sat"))
        // For a pure insertion, the left span is empty and the right span covers the inserted "x
        // ".
        val (a, b) = InlineHighlight.between("a b", "a x b")!!
        assertTrue(a.isEmpty)
        assertEquals(InlineSpan(2, 4), b)
        assertNull(InlineHighlight.between("same", "same"))
        assertNull(InlineHighlight.between("abc", "xyz"))
        // A one-word line that differs completely gives null, as does an identical pair.
        assertNull(InlineHighlight.between("cat", "cut"))
    }

    @Test
    fun `text differences report line ending and final newline changes`() {
        assertEquals(emptySet(), TextDifference.between("a\n", "a\n"))
        // Changed line content alone reports no difference.
        assertEquals(emptySet(), TextDifference.between("a\nb\n", "a\nc\n"))
        assertEquals(setOf(TextDifference.FINAL_NEWLINE), TextDifference.between("a\n", "a"))
        assertEquals(setOf(TextDifference.LINE_ENDINGS), TextDifference.between("a\r\nb\r\n", "a\nb\n"))
        assertEquals(
            setOf(TextDifference.LINE_ENDINGS, TextDifference.FINAL_NEWLINE),
            TextDifference.between("a\r\n", "a"),
        )
    }
}
