/*
 * Defines the closed set of user events from the device list screen, so a handler can match them
 * exhaustively. Confirm events carry no data, so they depend on a preceding request event.
 */
package com.zenbefen.meshsync.feature.devices.presentation.list

sealed interface DeviceListAction {
    data object OnAddDevice : DeviceListAction
    data class OnApprovePending(val device: PendingDeviceUi) : DeviceListAction
    data class OnRejectPending(val device: PendingDeviceUi) : DeviceListAction
    data class OnDeviceClick(val device: DeviceUi) : DeviceListAction
    data object OnDismissMenu : DeviceListAction
    data class OnTogglePause(val device: DeviceUi) : DeviceListAction
    data class OnShowPendingFiles(val device: DeviceUi) : DeviceListAction
    data class OnRenameRequest(val device: DeviceUi) : DeviceListAction
    data class OnRenameInputChange(val value: String) : DeviceListAction
    /**
     * Carries no device or text, so both must come from an earlier OnRenameRequest and
     * OnRenameInputChange.
     */
    data object OnRenameConfirm : DeviceListAction
    data class OnRemoveRequest(val device: DeviceUi) : DeviceListAction
    /**
     * Needs a prior OnRemoveRequest to name the device.
     */
    data object OnRemoveConfirm : DeviceListAction
    data object OnStartCore : DeviceListAction
}
