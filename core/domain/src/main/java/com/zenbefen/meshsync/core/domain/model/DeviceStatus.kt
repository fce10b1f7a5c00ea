/*
 * Coarse state of a device, where a paused device has its own value.
 */
package com.zenbefen.meshsync.core.domain.model

enum class DeviceStatus {
    CONNECTED,
    SYNCING,
    DISCONNECTED,
    PAUSED,
}
