/*
 * Pairs a line's text with its number; equality compares both fields.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

internal data class NumberedLine(val number: Int, val text: String)
