/*
 * Resolves peer names from a device list fixed at construction, so it can be passed wherever a
 * (DeviceId) -> String function is expected.
 */
package com.zenbefen.meshsync.core.data.repository

import com.zenbefen.meshsync.core.domain.model.Device
import com.zenbefen.meshsync.core.domain.model.DeviceId

/** Maps a peer [DeviceId] to its configured name, returning the short id when unknown. */
internal class DeviceNameLookup(
    private val devices: List<Device>,
) : (DeviceId) -> String {
    /**
     * Scans the list on each call; if ids repeat, the first matching device wins.
     */
    override fun invoke(id: DeviceId): String =
        devices.firstOrNull { it.id == id }?.name ?: id.short
}
