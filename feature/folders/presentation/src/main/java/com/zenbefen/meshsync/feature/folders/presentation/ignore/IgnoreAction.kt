/*
 * Lists the actions the ignore screen can send, such as back, retry, switching mode, and editing
 * rules one entry or preset at a time or as raw text before saving.
 */
package com.zenbefen.meshsync.feature.folders.presentation.ignore

import com.zenbefen.meshsync.core.domain.model.IgnorePreset

sealed interface IgnoreAction {
    data object OnBackClick : IgnoreAction
    data object OnRetry : IgnoreAction
    /**
     * Carries the mode to switch to as a value.
     */
    data class OnAdvancedChange(val advanced: Boolean) : IgnoreAction

    /** Input row: live text and commit. */
    data class OnInputChange(val value: String) : IgnoreAction
    data object OnAddClick : IgnoreAction
    data class OnRemove(val line: String) : IgnoreAction
    data class OnTogglePreset(val preset: IgnorePreset) : IgnoreAction

    /** Raw text edit. */
    data class OnTextChange(val value: String) : IgnoreAction
    data object OnSave : IgnoreAction
}
