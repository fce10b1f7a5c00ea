/*
 * Defines the inputs the text conflict screen dispatches as one sealed type, so a when over it
 * must cover every subtype.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

internal sealed interface TextConflictAction {
    /**
     * hunkIndex picks the hunk this Pick applies to, unlike OnPickAll.
     */
    data class OnPick(val hunkIndex: Int, val pick: Pick) : TextConflictAction
    data class OnPickAll(val pick: Pick) : TextConflictAction
    data class OnViewChange(val view: TextView) : TextConflictAction
    data class OnExpandContext(val blockIndex: Int) : TextConflictAction
    /**
     * Payload-free actions are data objects, so one instance serves every dispatch.
     */
    data object OnStartEditing : TextConflictAction
    data class OnEditorChange(val text: String) : TextConflictAction
    data object OnDiscardEdit : TextConflictAction
    data object OnFinish : TextConflictAction
    data object OnBackClick : TextConflictAction
}
