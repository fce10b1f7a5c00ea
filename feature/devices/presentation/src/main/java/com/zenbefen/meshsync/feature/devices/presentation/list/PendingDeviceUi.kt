/*
 * Holds one pending device entry for the list screen as four plain strings.
 */
package com.zenbefen.meshsync.feature.devices.presentation.list

data class PendingDeviceUi(
    val id: String,
    val shortId: String,
    val name: String,
    val address: String,
)
