/*
 * User intents for the add-device flow, sent by the screen to whatever reduces them into
 * AddDeviceState; data objects carry nothing, while data classes carry typed input such as raw
 * text, a scan result or a folder id.
 */
package com.zenbefen.meshsync.feature.devices.presentation.add

sealed interface AddDeviceAction {
    data object OnBackClick : AddDeviceAction
    data object OnScanClick : AddDeviceAction
    /**
     * The text is nullable, so a handler must expect a scan that yields no text.
     */
    data class OnScanResult(val text: String?) : AddDeviceAction
    data object OnManualClick : AddDeviceAction
    data class OnIdChange(val value: String) : AddDeviceAction
    data class OnNameChange(val value: String) : AddDeviceAction
    data object OnUseIncoming : AddDeviceAction
    data object OnConfirmDevice : AddDeviceAction
    data class OnToggleFolder(val id: String) : AddDeviceAction
    data object OnFinish : AddDeviceAction
    data object OnSkipFolders : AddDeviceAction
    data object OnStartCore : AddDeviceAction
}
