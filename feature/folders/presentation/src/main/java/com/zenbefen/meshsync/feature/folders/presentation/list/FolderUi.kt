package com.zenbefen.meshsync.feature.folders.presentation.list

import com.zenbefen.meshsync.core.presentation.UiText

/** UI model for a single synced folder row. */
data class FolderUi(
    val id: String,
    val label: String,
    val size: String,
    val badge: FolderBadge,
    /** 0..1 fraction; null = not syncing. */
    val progress: Float?,
    /** Percent text while syncing ("62%"); null outside that state. */
    val percentText: String?,
    /** Remaining-time text while syncing; null otherwise. */
    val remainingText: String?,
    /** Initials of the devices holding this folder. Empty → no dots. */
    val deviceInitials: List<String>,
    /** Compact folder-scope propagation target (e.g. "your devices" / "2 devices" / a device name). */
    val devicesLine: UiText,
    val conflicts: Int,
    /** Display-only sync-folder path. Empty = none. */
    val path: String = "",
    /** Per-device names, index-aligned with [deviceInitials]. Empty → generic. */
    val deviceNames: List<String> = emptyList(),
    /** Sync error for this folder; null when there is none. */
    val error: String? = null,
)
