/*
 * Context shows head and tail lines around hiddenCount lines that are not shown; Hunk pairs both
 * sides' lines with an optional Pick.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

internal sealed interface DiffBlockUi {
    data class Context(val blockIndex: Int, val head: List<NumberedLine>, val hiddenCount: Int, val tail: List<NumberedLine>) : DiffBlockUi
    data class Hunk(
        val hunkIndex: Int,
        val number: Int,
        val pick: Pick?,
        val firstLines: List<HunkLineUi>,
        val secondLines: List<HunkLineUi>,
    ) : DiffBlockUi
}
