/*
 * Holds the state of the screen for editing a folder's ignore rules, where `text` is the single
 * source from which lines, rules, preset flags and the dirty flag are all computed through
 * `IgnoreRules`. Editing only `text` updates every derived view, and `savedText` must be set to
 * `text` after a save for `isDirty` to clear.
 */
package com.zenbefen.meshsync.feature.folders.presentation.ignore

import com.zenbefen.meshsync.core.domain.model.IgnorePreset
import com.zenbefen.meshsync.core.domain.model.IgnoreRule
import com.zenbefen.meshsync.core.domain.model.IgnoreRules
import com.zenbefen.meshsync.core.presentation.UiText

/**
 * The derived getters have no backing fields, so they are left out of `equals` and `copy` and are
 * parsed again on every read.
 */
data class IgnoreState(
    val phase: IgnorePhase = IgnorePhase.LOADING,
    val folderLabel: String = "",
    /** Whether advanced mode is enabled. */
    val advanced: Boolean = false,
    /** The editable full text. */
    val text: String = "",
    /** The last-saved copy of [text], used for the dirty flag. */
    val savedText: String = "",
    /** The current content of the pattern input. */
    val input: String = "",
    val inputError: UiText? = null,
    val isSaving: Boolean = false,
    val error: UiText? = null,
) {
    /** Line view derived from the text. */
    val lines: List<String> get() = IgnoreRules.fromText(text)

    /** Non-comment rules, parsed from [lines]. */
    val rules: List<IgnoreRule>
        get() = IgnoreRules.parse(lines).filterNot { it is IgnoreRule.Comment }

    /** Every preset, flagged for whether it is active in the current lines. */
    val presets: List<IgnorePresetUi>
        get() {
            // Reads `lines` once so the text is parsed a single time rather than once per preset.
            val current = lines
            // Yields one entry per preset, in enum order, whether or not it is active.
            return IgnorePreset.entries.map { preset ->
                IgnorePresetUi(preset, IgnoreRules.isActive(current, preset))
            }
        }

    /** True when the current lines differ from the saved ones. */
    val isDirty: Boolean get() = lines != IgnoreRules.fromText(savedText)
}
