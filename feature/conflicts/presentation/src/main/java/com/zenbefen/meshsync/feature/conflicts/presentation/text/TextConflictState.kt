/*
 * Immutable screen state for resolving a text conflict between two versions, starting in a loading
 * phase with empty content; canFinish combines phase, saving, editing and hunk counts to decide
 * completion.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

import com.zenbefen.meshsync.core.presentation.UiText
import com.zenbefen.meshsync.feature.conflicts.presentation.common.VersionUi

internal data class TextConflictState(
    val phase: ResolverPhase = ResolverPhase.LOADING,
    val fileName: String = "",
    val folderLabel: String = "",
    val first: VersionUi? = null,
    val second: VersionUi? = null,
    val blocks: List<DiffBlockUi> = emptyList(),
    val hunkTotal: Int = 0,
    val sameContentNote: UiText? = null,
    val resolvedCount: Int = 0,
    val view: TextView = TextView.COMPARE,
    val result: List<ResultLineUi> = emptyList(),
    val isEditing: Boolean = false,
    val editorText: String = "",
    val editorHasMarkers: Boolean = false,
    val isSaving: Boolean = false,
    val error: UiText? = null,
) {
    /**
     * While editing, finishing needs editor text without markers; otherwise every hunk must be
     * resolved, e.g. resolvedCount 3 with hunkTotal 3 passes, but 2 of 3 does not.
     */
    val canFinish: Boolean
        get() = phase == ResolverPhase.READY && !isSaving &&
            (if (isEditing) !editorHasMarkers else resolvedCount == hunkTotal)
}
