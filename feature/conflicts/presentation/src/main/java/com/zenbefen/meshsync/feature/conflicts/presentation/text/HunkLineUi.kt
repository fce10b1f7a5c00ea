/*
 * A single hunk line with its number, its text and an optional highlighted range.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

internal data class HunkLineUi(val number: Int, val text: String, val highlight: IntRange?)
