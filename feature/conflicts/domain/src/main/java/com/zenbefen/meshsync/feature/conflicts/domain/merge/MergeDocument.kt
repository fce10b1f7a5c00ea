/*
 * Turns two versions of a text file into a line-level merge document and renders it back to text.
 * The factory first chooses a line separator and a trailing-newline flag. It then splits both
 * sides into lines, diffs them and groups the diff operations into alternating common runs and
 * hunks numbered by index. Rendering walks the blocks in order, keeping common lines as they are
 * and taking each hunk's lines from the resolution stored under its index, or writing conflict
 * markers when there is none.
 */
package com.zenbefen.meshsync.feature.conflicts.domain.merge

/**
 * A line-level document presentable as an ordered sequence of [MergeBlock]s, and the only
 * place that turns a set of per-hunk decisions back into file text — rendering recomputes
 * from the untouched blocks.
 *
 * Immutable: resolving or undoing a hunk never mutates this document, just asks for a new
 * render.
 *
 * @param blocks the ordered sequence of common regions and conflict hunks, built from
 *   [LineDiff]'s operations by consecutive hunk-free (`Equal`) or hunk-touching
 *   (`Insert`/`Delete`) runs.
 * @param lineSeparator the separator re-joining lines in every render.
 * @param endsWithNewline whether renders end with a trailing [lineSeparator], taken from
 *   current's trailing newline, or from copy's when current is empty.
 */
data class MergeDocument(
    val blocks: List<MergeBlock>,
    val lineSeparator: String,
    val endsWithNewline: Boolean,
) {
    /**
     * Recomputed on every access. Hunks come out in block order, which is also ascending index
     * order because group numbers them as it goes.
     */
    val hunks: List<MergeBlock.Hunk> get() = blocks.filterIsInstance<MergeBlock.Hunk>()

    /**
     * Renders the file from [resolutions].
     *
     * @return the merged text, or null when a hunk has no resolution yet.
     */
    fun render(resolutions: Map<Int, HunkResolution>): String? {
        val out = mutableListOf<String>()
        for (block in blocks) {
            when (block) {
                is MergeBlock.Common -> out += block.lines
                is MergeBlock.Hunk -> {
                    // One missing index aborts the whole render, while resolutions under indices
                    // that no hunk has are ignored.
                    val resolution = resolutions[block.index] ?: return null
                    out += block.resolve(resolution)
                }
            }
        }
        return out.join()
    }

    /**
     * Renders the file writing unresolved hunks out as standard `<<<<<<<` / `=======` /
     * `>>>>>>>` conflict markers, so nothing is silently discarded.
     *
     * @param currentLabel label for the opening marker.
     * @param copyLabel label for the closing marker.
     */
    fun renderWithMarkers(
        resolutions: Map<Int, HunkResolution>,
        currentLabel: String,
        copyLabel: String,
    ): String {
        val out = mutableListOf<String>()
        for (block in blocks) {
            when (block) {
                is MergeBlock.Common -> out += block.lines
                is MergeBlock.Hunk -> {
                    val resolution = resolutions[block.index]
                    if (resolution != null) {
                        out += block.resolve(resolution)
                    } else {
                        // Current's lines go between the start marker and the separator, and
                        // copy's go after it, so an empty side leaves two marker lines next to
                        // each other.
                        out += "$MARKER_START $currentLabel"
                        out += block.current
                        out += MARKER_SEPARATOR
                        out += block.copy
                        out += "$MARKER_END $copyLabel"
                    }
                }
            }
        }
        return out.join()
    }

    private fun List<String>.join(): String {
        val body = joinToString(lineSeparator)
        // An empty line list renders as an empty string even when endsWithNewline is set. For
        // example, ["a", "b"] with "\n" and the flag set gives "a\nb\n".
        return if (endsWithNewline && isNotEmpty()) body + lineSeparator else body
    }

    companion object {
        const val MARKER_START = "<<<<<<<"
        const val MARKER_SEPARATOR = "======="
        const val MARKER_END = ">>>>>>>"

        /**
         * Builds a document from both sides' full text.
         *
         * If [current] contains any `\r\n` the whole document renders with `\r\n`; if it
         * contains only `\n` it renders with `\n`. Only when [current] has no line break at
         * all does a `\r\n` in [copy] decide the separator. See [TextDifference] for how such
         * mixes can be detected up front.
         */
        fun of(current: String, copy: String): MergeDocument {
            val lineSeparator = when {
                "\r\n" in current -> "\r\n"
                "\n" in current -> "\n"
                "\r\n" in copy -> "\r\n"
                else -> "\n"
            }
            // An empty current offers no ending of its own, so copy decides. A "\r\n" ending also
            // counts, since it ends in '\n'.
            val endsWithNewline = if (current.isNotEmpty()) current.endsWith('\n') else copy.endsWith('\n')
            val aLines = splitLines(current)
            val bLines = splitLines(copy)
            return MergeDocument(group(aLines, bLines, LineDiff.diff(aLines, bLines)), lineSeparator, endsWithNewline)
        }

        /** Whether [text] still contains standard marker lines. */
        fun hasConflictMarkers(text: String): Boolean =
            text.lineSequence().any { it.startsWith(MARKER_START) || it == MARKER_SEPARATOR || it.startsWith(MARKER_END) }

        private fun splitLines(text: String): List<String> {
            if (text.isEmpty()) return emptyList()
            // Splitting on '\n' and then stripping one '\r' handles both endings, while a lone
            // '\r' stays inside its line. A trailing separator leaves an empty last part, which is
            // dropped below, so "a\r\nb\r\n" and "a\nb" both give [a, b].
            val parts = text.split('\n').map { it.removeSuffix("\r") }
            return if (text.endsWith('\n')) parts.dropLast(1) else parts
        }

        /**
         * Equal lines gather into a common run and Delete/Insert lines into one hunk. Switching
         * between the two kinds flushes the other buffer, so two common blocks or two hunks never
         * sit next to each other. For Equal, Delete, Insert, Equal the result is Common, Hunk(0,
         * deleted, inserted), Common.
         */
        private fun group(a: List<String>, b: List<String>, ops: List<DiffOp>): List<MergeBlock> {
            val blocks = mutableListOf<MergeBlock>()
            val pending = mutableListOf<String>()
            val current = mutableListOf<String>()
            val copy = mutableListOf<String>()
            var nextIndex = 0

            fun flushCommon() {
                if (pending.isNotEmpty()) {
                    blocks += MergeBlock.Common(pending.toList())
                    pending.clear()
                }
            }

            fun flushHunk() {
                if (current.isNotEmpty() || copy.isNotEmpty()) {
                    // The buffers are copied before they are cleared, so each block keeps its own
                    // lines.
                    blocks += MergeBlock.Hunk(nextIndex++, current.toList(), copy.toList())
                    current.clear()
                    copy.clear()
                }
            }

            for (op in ops) {
                when (op) {
                    is DiffOp.Equal -> {
                        flushHunk()
                        pending += a[op.aIndex]
                    }
                    is DiffOp.Delete -> {
                        flushCommon()
                        current += a[op.aIndex]
                    }
                    is DiffOp.Insert -> {
                        flushCommon()
                        copy += b[op.bIndex]
                    }
                }
            }
            // At most one buffer holds lines at this point, so the order of these two flushes
            // cannot change the block order.
            flushHunk()
            flushCommon()
            return blocks
        }
    }
}
