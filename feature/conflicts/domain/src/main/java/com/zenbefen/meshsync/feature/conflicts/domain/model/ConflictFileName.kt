/*
 * Turns a conflict-copy file name into its original name, stamp and short device id by matching
 * one anchored regex. parse returns null for any name that fails the pattern, and isConflictCopy
 * only tests that result.
 */
package com.zenbefen.meshsync.feature.conflicts.domain.model

/**
 * Parses Syncthing's conflict-copy file names. For an original `name.ext` the copy is named
 * `name.sync-conflict-<date>-<time>-<shortDevice>.ext`
 * — e.g. `notes.sync-conflict-20250708-101530-DEVICEI.md`. Without an extension it is
 * `name.sync-conflict-...` (no `.ext`).
 *
 * Groups: (base, stamp-date-time, short device id, extension-or-empty). The original name is
 * base + extension.
 */
data class ConflictFileName(
    /** Original file name — base + extension of the original file. */
    val originalName: String,
    /** `YYYYMMDD-HHMMSS`, as embedded in the name. */
    val stamp: String,
    /** Short base32 device id (7 chars) as embedded in the name. */
    val shortDeviceId: String,
) {
    companion object {
        /**
         * The greedy base means the last `.sync-conflict-` marker that lets the rest match is the
         * split point; the extension group takes only one trailing dot-segment.
         */
        private val PATTERN =
            Regex("""^(.*)\.sync-conflict-(\d{8}-\d{6})-([A-Z2-7]{7})(\.[^.]*)?$""")

        fun parse(fileName: String): ConflictFileName? {
            val m = PATTERN.matchEntire(fileName) ?: return null
            val base = m.groupValues[1]
            val stamp = m.groupValues[2]
            val shortId = m.groupValues[3]
            // An unmatched optional group gives an empty string here, so a name without an
            // extension yields just the base.
            val ext = m.groupValues[4]
            // An empty base (`.sync-conflict-...`) is not a conflict copy.
            if (base.isEmpty()) return null
            return ConflictFileName(base + ext, stamp, shortId) // original file: base + extension
        }

        fun isConflictCopy(fileName: String): Boolean = parse(fileName) != null
    }
}
