/*
 * Groups a shared folder's identity, local path, sync mode, pause flag, member devices and current
 * status.
 */
package com.zenbefen.meshsync.core.domain.model

data class Folder(
    val id: String,
    val label: String,
    val path: String,
    val type: FolderType,
    val paused: Boolean,
    val deviceIds: List<DeviceId>,
    val status: FolderStatus,
)
