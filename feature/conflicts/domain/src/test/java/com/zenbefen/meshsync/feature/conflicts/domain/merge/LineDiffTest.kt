/*
 * Tests LineDiff.diff, which turns two line lists into a script of Equal, Delete and Insert steps.
 * Fixed cases pin the exact output. 300 seeded random pairs check that each script walks both
 * lists in order, and that it is minimal against the test's own LCS count. A last case shows the
 * result when maxEdits is too small.
 */
package com.zenbefen.meshsync.feature.conflicts.domain.merge

import kotlin.random.Random
import kotlin.test.Test
import kotlin.test.assertEquals

class LineDiffTest {
    @Test
    fun `a changed line becomes a delete and an insert between equal lines`() {
        assertEquals(
            listOf(DiffOp.Equal(0, 0), DiffOp.Delete(1), DiffOp.Insert(1), DiffOp.Equal(2, 2)),
            LineDiff.diff(listOf("a", "b", "c"), listOf("a", "x", "c")),
        )
        // Here the first "x" is matched and the second is inserted, so the script is Equal(0, 0)
        // then Insert(1).
        assertEquals(listOf(DiffOp.Equal(0, 0), DiffOp.Insert(1)), LineDiff.diff(listOf("x"), listOf("x", "x")))
        assertEquals(emptyList(), LineDiff.diff(emptyList(), emptyList()))
    }

    @Test
    fun `scripts are valid and minimal, and the cap falls back to a whole replace`() {
        val random = Random(7)
        repeat(300) {
            val a = List(random.nextInt(0, 12)) { "abc"[random.nextInt(3)].toString() }
            val b = List(random.nextInt(0, 12)) { "abc"[random.nextInt(3)].toString() }
            val ops = LineDiff.diff(a, b)
            var i = 0
            var j = 0
            // i and j are the next unconsumed indexes of a and b. Every step must name exactly
            // that index, and Equal advances both.
            for (op in ops) when (op) {
                is DiffOp.Equal -> { assertEquals(i++ to j++, op.aIndex to op.bIndex); assertEquals(a[op.aIndex], b[op.bIndex]) }
                is DiffOp.Delete -> assertEquals(i++, op.aIndex)
                is DiffOp.Insert -> assertEquals(j++, op.bIndex)
            }
            assertEquals(a.size to b.size, i to j)
            // A minimal script needs a.size + b.size - 2 * LCS edits. For a b c against a x c, the
            // LCS is 2, so 3 + 3 - 4 = 2 edits: one Delete and one Insert.
            assertEquals(a.size + b.size - 2 * lcs(a, b), ops.count { it !is DiffOp.Equal }, "$a -> $b")
        }
        // The minimal middle needs two edits, deleting "a" and inserting "c". With maxEdits = 1
        // that is over the cap, so the whole middle is deleted and reinserted. The shared "s" and
        // "e" stay Equal.
        assertEquals(
            listOf(DiffOp.Equal(0, 0), DiffOp.Delete(1), DiffOp.Delete(2), DiffOp.Insert(1), DiffOp.Insert(2), DiffOp.Equal(3, 3)),
            LineDiff.diff(listOf("s", "a", "b", "e"), listOf("s", "b", "c", "e"), maxEdits = 1),
        )
    }

    private fun lcs(a: List<String>, b: List<String>): Int {
        // t[i][j] is the LCS length of a from i and b from j. The extra zero row and column stand
        // for an empty suffix.
        val t = Array(a.size + 1) { IntArray(b.size + 1) }
        for (i in a.indices.reversed()) for (j in b.indices.reversed()) {
            t[i][j] = if (a[i] == b[j]) t[i + 1][j + 1] + 1 else maxOf(t[i + 1][j], t[i][j + 1])
        }
        return t[0][0]
    }
}
