/*
 * A device that asked to connect and may be approved from the add-device flow: its id and the
 * name it announced.
 */
package com.zenbefen.meshsync.feature.devices.presentation.add

data class IncomingDeviceUi(
    val id: String,
    val name: String,
)
