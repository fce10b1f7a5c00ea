/*
 * Keeps the ignore list as plain strings and derives everything else from that list. parse drops
 * blank lines and classifies each remaining line for grouping. add, remove and toggle return new
 * lists and leave their input untouched, and toText and fromText convert between the list and the
 * raw text view.
 */
package com.zenbefen.meshsync.core.domain.model

/**
 * Pure logic for the `.stignore` structured editor. The line list is the
 * single source of truth; the raw text view round-trips through [fromText]
 * / [toText]. Operations are pure (return new lists).
 */
object IgnoreRules {

    /**
     * Any of these characters keeps a line out of the Name category.
     */
    private val wildcards = charArrayOf('*', '?', '[', ']', '{', '}', '\\')
    private val extensionForbidden = wildcards + charArrayOf('/', '!', ' ')

    /** Classify one (non-blank) `.stignore` line into its grouping category. */
    fun classify(line: String): IgnoreRule = when {
        // The order of checks matters: comments are tested first, and lines starting with !, # or
        // (? become Advanced before the file-type and name tests run.
        line.startsWith("//") -> IgnoreRule.Comment(line)
        line.startsWith("!") || line.startsWith("#") || line.startsWith("(?") ->
            IgnoreRule.Advanced(line)
        // "*.tmp" becomes FileType("tmp"), while "*." alone or "*.a/b" fails isFileType and falls
        // through to Advanced.
        isFileType(line) -> IgnoreRule.FileType(line.removePrefix("*."))
        line.none { it in wildcards } -> IgnoreRule.Name(line)
        else -> IgnoreRule.Advanced(line)
    }

    /**
     * Requires at least one character after "*." and no character after it that would add a path,
     * a negation or a further glob.
     */
    private fun isFileType(line: String): Boolean =
        line.startsWith("*.") && line.length > 2 &&
            line.drop(2).none { it in extensionForbidden }

    /** Group [lines] into classified rules, in their existing order. */
    fun parse(lines: List<String>): List<IgnoreRule> =
        lines.filter(String::isNotBlank).map(::classify)

    /** Trim [input] to a storable line, or null if it is blank or not a single line. */
    fun normalize(input: String): String? {
        val trimmed = input.trim()
        // Multi-line input is rejected rather than split, so one call stores at most one line.
        return if (trimmed.isEmpty() || '\n' in trimmed || '\r' in trimmed) null else trimmed
    }

    /** Append [line] unless it is already present. */
    fun add(lines: List<String>, line: String): List<String> =
        if (line in lines) lines else lines + line

    /** Remove every occurrence of [line]. */
    fun remove(lines: List<String>, line: String): List<String> = lines.filter { it != line }

    /** True when every line of [preset] is already in [lines]. */
    fun isActive(lines: List<String>, preset: IgnorePreset): Boolean =
        preset.lines.all { it in lines }

    /** Toggle [preset]: add its missing lines, or remove all its lines. */
    fun toggle(lines: List<String>, preset: IgnorePreset): List<String> =
        if (isActive(lines, preset)) lines.filterNot { it in preset.lines }
        else lines + preset.lines.filterNot { it in lines }

    /** Serialize the line list to newline-separated text. */
    fun toText(lines: List<String>): String = lines.joinToString("\n")

    /** Parse the raw text view back into lines (drops trailing empty lines). */
    fun fromText(text: String): List<String> {
        val split = text.split('\n').map { it.trimEnd('\r') }
        // Only trailing empty lines are dropped: "a\r\n\nb\n\n" gives [a, "", b], and empty text
        // gives an empty list.
        return split.dropLastWhile(String::isEmpty)
    }
}
