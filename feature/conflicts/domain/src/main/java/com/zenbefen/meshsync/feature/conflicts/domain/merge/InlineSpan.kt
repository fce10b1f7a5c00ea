/*
 * Half-open character range produced in pairs by InlineHighlight.between, one per line.
 */
package com.zenbefen.meshsync.feature.conflicts.domain.merge

/** Trecho contíguo a destacar numa linha: índices de caractere [start, end) (end-exclusivo, estilo substring). */
data class InlineSpan(val start: Int, val end: Int) {
    /**
     * True on the side that only gains text: "a b" vs "a x b" gives (2,2) for a.
     */
    val isEmpty: Boolean get() = start >= end
}
