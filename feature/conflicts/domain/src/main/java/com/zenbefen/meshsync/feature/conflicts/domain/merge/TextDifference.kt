/*
 * Detects two end-of-line differences that line splitting hides: only one side contains "\r\n",
 * and only one side ends with a newline once "\r\n" is read as "\n".
 */
package com.zenbefen.meshsync.feature.conflicts.domain.merge

/** Textual differences that are real but invisible once split into lines. */
enum class TextDifference {
    LINE_ENDINGS,
    FINAL_NEWLINE,
    ;

    companion object {
        /**
         * Differences a line-level merge cannot see — splitting on `\n` drops it (plus any
         * trailing `\r`), so `"a\n"` vs `"a"`, or `\r\n` vs `\n`, would otherwise look
         * identical.
         */
        fun between(current: String, copy: String): Set<TextDifference> {
            if (current == copy) return emptySet()
            return buildSet {
                // This compares only whether "\r\n" is present, so a mixed file against a pure
                // "\r\n" file reports nothing here.
                if ("\r\n" in current != "\r\n" in copy) add(LINE_ENDINGS)
                if (current.replace("\r\n", "\n").endsWith('\n') !=
                    copy.replace("\r\n", "\n").endsWith('\n')
                ) {
                    add(FINAL_NEWLINE)
                }
            }
        }
    }
}
