/*
 * Computes an ordered line edit script from one list to another. diff trims the matching ends,
 * interns the remaining lines to ints and hands them to myers. It shifts the middle ops back by
 * the prefix length and wraps them in Equal ops for both trimmed ends. myers searches forward
 * depth by depth, keeping a copy of its frontier array at each depth, then walks those copies back
 * from the end to rebuild the ops; a null from it makes diff delete and reinsert the whole middle.
 */
package com.zenbefen.meshsync.feature.conflicts.domain.merge

/**
 * Line-level diff using the Myers O(ND) shortest-edit-script algorithm, minimizing inserts + deletes.
 *
 * Myers' worst case is `O((N+M)·D)` time with `D` up to `N+M`, and the trace held for backtracking
 * is `O(D×(N+M))`. Two mitigations keep it bounded:
 *  1. The common prefix/suffix is stripped first and unique lines interned to ints, so the cost is
 *     bounded by the *changed region*, not the whole file.
 *  2. [DEFAULT_MAX_EDITS] is the default cap on `D` — fall back to a safe whole-region replace rather than
 *     ever fully computing a giant edit script.
 *
 * Output is a list of [DiffOp] in order.
 */
object LineDiff {

    /** Beyond this many edits, give up on a fine-grained script and emit a safe whole-region replace. */
    const val DEFAULT_MAX_EDITS = 4000

    /** Diffs [a] into [b]. [maxEdits] bounds the Myers `D`; above it, fall back to Delete-all + Insert-all. */
    fun diff(a: List<String>, b: List<String>, maxEdits: Int = DEFAULT_MAX_EDITS): List<DiffOp> {
        // 1. Strip the common prefix and suffix — they cost nothing and keep the D bound small.
        var prefix = 0
        while (prefix < a.size && prefix < b.size && a[prefix] == b[prefix]) prefix++
        var suffix = 0
        // The suffix is capped at each list's size minus the prefix so it never overlaps the
        // prefix; for a=[x], b=[x,x] the prefix is 1, the suffix stays 0 and the middles are []
        // and [x].
        while (suffix < a.size - prefix && suffix < b.size - prefix &&
            a[a.size - 1 - suffix] == b[b.size - 1 - suffix]) suffix++

        // 2. Diff the middle on interned ints (memory bounded by the changed region).
        val ids = HashMap<String, Int>()
        // Both arrays share one map, so equal strings get equal ids; a new id is the map's current
        // size, so ids run 0, 1, 2 and so on.
        val midA = IntArray(a.size - prefix - suffix) { ids.getOrPut(a[prefix + it]) { ids.size } }
        val midB = IntArray(b.size - prefix - suffix) { ids.getOrPut(b[prefix + it]) { ids.size } }

        val ops = ArrayList<DiffOp>(a.size + b.size)
        for (i in 0 until prefix) ops.add(DiffOp.Equal(i, i))

        val middle = myers(midA, midB, maxEdits)
        if (middle != null) {
            for (op in middle) {
                ops.add(
                    when (op) {
                        is DiffOp.Equal -> DiffOp.Equal(op.aIndex + prefix, op.bIndex + prefix)
                        is DiffOp.Delete -> DiffOp.Delete(op.aIndex + prefix)
                        is DiffOp.Insert -> DiffOp.Insert(op.bIndex + prefix)
                    },
                )
            }
        } else {
            // D exceeded the cap — safe whole-region replace (bounds memory + time).
            for (i in midA.indices) ops.add(DiffOp.Delete(prefix + i))
            for (i in midB.indices) ops.add(DiffOp.Insert(prefix + i))
        }

        // Suffix indices count back from each list's own end, so they differ when the middles
        // differ in length.
        for (i in 0 until suffix) ops.add(DiffOp.Equal(a.size - suffix + i, b.size - suffix + i))
        return ops
    }

    /** Myers over interned sequences; returns null if the edit distance exceeds [maxEdits]. */
    private fun myers(a: IntArray, b: IntArray, maxEdits: Int): List<DiffOp>? {
        val n = a.size
        val m = b.size
        val max = n + m
        if (max == 0) return emptyList()
        // The offset of max+1 keeps k-1 and k+1 in range for every k in [-max, max], matching the
        // array size of 2*max+3.
        val offset = max + 1
        // v[k + offset] = furthest x on diagonal k. snapshot per D for backtracking.
        val v = IntArray(2 * max + 3)
        val trace = ArrayList<IntArray>()

        var d = 0
        var editDistance = -1
        outer@ while (d <= max) {
            // With maxEdits 0, any middle that still differs fails at d=1, because identical
            // middles end at d=0.
            if (d > maxEdits) return null
            // Snapshot the valid range (indices offset-d-1 .. offset+d+1).
            trace += v.copyOfRange(offset - d - 1, offset + d + 2)

            var k = -d
            while (k <= d) {
                // Move down from diagonal k+1 at the lower edge or when it reached further;
                // otherwise move right from k-1.
                var x = if (k == -d || (k != d && v[offset + k - 1] < v[offset + k + 1])) {
                    v[offset + k + 1] // down (insert)
                } else {
                    v[offset + k - 1] + 1 // right (delete)
                }
                var y = x - k
                while (x < n && y < m && a[x] == b[y]) {
                    x++
                    y++ // follow diagonal (equal)
                }
                v[offset + k] = x
                // The first depth that reaches (n, m) is the smallest edit count; for middles [B]
                // and [C] that is depth 2.
                if (x >= n && y >= m) {
                    editDistance = d
                    break@outer
                }
                k += 2
            }
            d++
        }

        // Backtrack from (n, m) to (0, 0) collecting ops, then reverse.
        val ops = ArrayList<DiffOp>(max)
        var x = n
        var y = m
        for (depth in editDistance downTo 0) {
            val prev = trace[depth]
            val k = x - y
            // Backtracking repeats the forward pass's down-or-right choice on the saved frontier
            // to find where this depth's step came from.
            val prevK = if (k == -depth || (k != depth && myersVAt(prev, depth, k - 1) < myersVAt(prev, depth, k + 1))) {
                k + 1
            } else {
                k - 1
            }
            val prevX = myersVAt(prev, depth, prevK)
            val prevY = prevX - prevK
            while (x > prevX && y > prevY) {
                ops.add(DiffOp.Equal(x - 1, y - 1))
                x--
                y--
            }
            // Depth 0 has no edit step, only the opening diagonal.
            if (depth > 0) {
                ops.add(
                    if (x == prevX) DiffOp.Insert(y - 1) else DiffOp.Delete(x - 1),
                )
            }
            x = prevX
            y = prevY
        }
        // Ops were gathered end to start, so reversing puts them in ascending order.
        ops.reverse()
        return ops
    }

    /** Reads v[k] from the snapshot taken at iteration [d] (k is in [-d, d] for that snapshot). */
    private fun myersVAt(snapshot: IntArray, d: Int, k: Int): Int = snapshot[k + d + 1]
}
