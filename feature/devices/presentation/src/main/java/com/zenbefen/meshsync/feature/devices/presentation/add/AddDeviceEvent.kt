/*
 * One-off signals to the screen: launch a scanner, or finish.
 */
package com.zenbefen.meshsync.feature.devices.presentation.add

sealed interface AddDeviceEvent {
    data object LaunchScanner : AddDeviceEvent
    data object Done : AddDeviceEvent
}
