/*
 * Immutable snapshot of the binary conflict screen. It holds the file being resolved, the two
 * competing versions, the user's pick, and the saving and error status.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.binary

import com.zenbefen.meshsync.core.presentation.UiText
import com.zenbefen.meshsync.feature.conflicts.presentation.text.ResolverPhase

data class BinaryConflictState(
    val phase: ResolverPhase = ResolverPhase.LOADING,
    val fileName: String = "",
    val folderLabel: String = "",
    val isImage: Boolean = false,
    val first: BinaryVersionUi? = null,     // mesa (current)
    val second: BinaryVersionUi? = null,    // cópia (other)
    val pick: BinaryPick? = null,
    val keepBothName: String = "",
    val isSaving: Boolean = false,
    val error: UiText? = null,              // erro fatal
    val doneMessage: UiText? = null,        // confirmação transitória após aplicar
) {
    /**
     * Confirm stays disabled until a version is picked, no save is running, and the phase is
     * READY. For example, pick = BOTH with isSaving true gives false.
     */
    val canConfirm: Boolean
        get() = pick != null && !isSaving && phase == ResolverPhase.READY
}
