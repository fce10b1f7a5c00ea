/*
 * Models the classified ignore lines, and every variant exposes its raw text through line so
 * callers can write any rule back without knowing its category. IgnoreRules.classify picks the
 * variant.
 */
package com.zenbefen.meshsync.core.domain.model

/**
 * A single line of a folder's `.stignore`, classified into the category the
 * structured editor groups it under.
 */
sealed interface IgnoreRule {
    /** The raw `.stignore` line, exactly as it must be written back. */
    val line: String

    /** A file-type glob of the form `*.ext`, e.g. `*.tmp`. */
    data class FileType(val extension: String) : IgnoreRule {
        /**
         * Rebuilt from the extension, so the "tmp" that classify strips from "*.tmp" turns back
         * into "*.tmp".
         */
        override val line: String get() = "*.$extension"
    }

    /** A literal folder/file name — no glob characters. */
    data class Name(override val line: String) : IgnoreRule

    /** A `//` comment line. */
    data class Comment(override val line: String) : IgnoreRule

    /** Advanced/everything else (negation, regex, other globs). */
    data class Advanced(override val line: String) : IgnoreRule
}
