/*
 * Events the binary conflict screen emits: navigating back, picking a version, and confirming that
 * pick.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.binary

sealed interface BinaryConflictAction {
    data object OnBackClick : BinaryConflictAction
    data class OnPick(val pick: BinaryPick) : BinaryConflictAction
    data object OnConfirm : BinaryConflictAction
}
