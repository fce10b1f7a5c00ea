/*
 * Snapshot of one device: its status, pause flag, optional completion and last-seen time, and
 * shared folder ids.
 */
package com.zenbefen.meshsync.core.domain.model

import kotlin.time.Instant

data class Device(
    val id: DeviceId,
    val name: String,
    val paused: Boolean,
    val status: DeviceStatus,
    val completion: Double?,
    val lastSeen: Instant?,
    /** Folder ids shared with this device. */
    val folderIds: List<String>,
)
