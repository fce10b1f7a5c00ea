/*
 * Splits a merge into alternating runs. Common holds the lines both sides share, and Hunk holds
 * the differing current and copy lines. resolve turns a Hunk into committed lines for a chosen
 * HunkResolution.
 */
package com.zenbefen.meshsync.feature.conflicts.domain.merge

/** A block of the incremental merge: equal [Common] lines, or a [Hunk] where current and copy differ. */
sealed interface MergeBlock {
    data class Common(val lines: List<String>) : MergeBlock

    data class Hunk(
        val index: Int,
        val current: List<String>,
        val copy: List<String>,
    ) : MergeBlock {
        /** The committed lines for this hunk under [resolution]. */
        fun resolve(resolution: HunkResolution): List<String> = when (resolution) {
            HunkResolution.CURRENT -> current
            HunkResolution.COPY -> copy
            // With current [a] and copy [b], this gives [a, b], and the next case gives [b, a].
            HunkResolution.BOTH_CURRENT_FIRST -> current + copy
            HunkResolution.BOTH_COPY_FIRST -> copy + current
        }
    }
}
