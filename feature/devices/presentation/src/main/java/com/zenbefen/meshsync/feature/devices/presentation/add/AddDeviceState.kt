/*
 * Immutable snapshot of the add-device screen, holding the current step, raw text inputs, an
 * optional incoming device, folder choices and saving, error and core status.
 */
package com.zenbefen.meshsync.feature.devices.presentation.add

import com.zenbefen.meshsync.core.domain.model.CoreState
import com.zenbefen.meshsync.core.domain.model.DeviceId
import com.zenbefen.meshsync.core.presentation.UiText

data class AddDeviceState(
    val step: AddStep = AddStep.SHOW_CODE,
    val myId: String = "",
    val deviceIdInput: String = "",
    val nameInput: String = "",
    val showIdError: Boolean = false,
    val incoming: IncomingDeviceUi? = null,
    val folders: List<FolderChoiceUi> = emptyList(),
    val isSubmitting: Boolean = false,
    val error: UiText? = null,
    val coreState: CoreState = CoreState.Running,
) {
    /**
     * Derived afresh from deviceIdInput on every read rather than stored, so it always matches the
     * latest input.
     */
    val parsedId: DeviceId?
        get() = DeviceId.parse(deviceIdInput)
    /**
     * True only while coreState equals CoreState.Running, which is also the default.
     */
    val coreReady: Boolean
        get() = coreState == CoreState.Running
}
