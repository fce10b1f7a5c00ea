/*
 * Immutable snapshot of the add-folder form, from which derived flags decide whether saving is
 * allowed.
 */
package com.zenbefen.meshsync.feature.folders.presentation.add

import com.zenbefen.meshsync.core.domain.model.CoreState
import com.zenbefen.meshsync.core.presentation.UiText

data class AddFolderState(
    val label: String = "",
    val path: String = "",
    val devices: List<DeviceChoiceUi> = emptyList(),
    val isOffer: Boolean = false,
    val isSaving: Boolean = false,
    val error: UiText? = null,
    val coreState: CoreState = CoreState.Running
) {
    /**
     * A whitespace-only label or path counts as empty.
     */
    val isValid: Boolean
        get() = label.isNotBlank() && path.isNotBlank()

    /**
     * A valid form with coreState Starting still gives false.
     */
    val canSave: Boolean
        get() = isValid && !isSaving && coreState == CoreState.Running
}
