/*
 * Maps device models to what the UI shows: a display name, a localized status label, a
 * design-system sync status and an avatar letter. Texts stay as UiText so they resolve at display
 * time. initialOf trims the name and upper-cases its first character with Locale.ROOT, so "  bob"
 * gives "B" in any locale, and a blank name gives "?".
 */
package com.zenbefen.meshsync.core.presentation

import com.zenbefen.meshsync.core.designsystem.components.SyncStatus
import com.zenbefen.meshsync.core.domain.model.DeviceRef
import com.zenbefen.meshsync.core.domain.model.DeviceStatus
import com.zenbefen.meshsync.core.presentation.resources.Res
import com.zenbefen.meshsync.core.presentation.resources.status_connected
import com.zenbefen.meshsync.core.presentation.resources.status_offline
import com.zenbefen.meshsync.core.presentation.resources.status_paused
import com.zenbefen.meshsync.core.presentation.resources.status_syncing
import com.zenbefen.meshsync.core.presentation.resources.this_phone
import com.zenbefen.meshsync.core.presentation.resources.unknown_device
import java.util.Locale

/** Presentation mapping for a device reference: unknown, the local device, or its name. */
fun DeviceRef?.displayName(): UiText = when {
    // Null is checked first, so the later branches can read the reference's members safely.
    this == null -> UiText.Resource(Res.string.unknown_device)
    // The local device always gets the fixed label, whatever its stored name.
    isLocal -> UiText.Resource(Res.string.this_phone)
    else -> UiText.DynamicString(name)
}

/** Presentation mapping of sync health to the design-system [SyncStatus]. */
fun DeviceStatus.toSyncStatus(): SyncStatus = when (this) {
    DeviceStatus.CONNECTED -> SyncStatus.Connected
    DeviceStatus.SYNCING -> SyncStatus.Syncing
    // Disconnected peers are presented as offline, here and in the label below.
    DeviceStatus.DISCONNECTED -> SyncStatus.Offline
    DeviceStatus.PAUSED -> SyncStatus.Paused
}

/** Localized status label. */
fun DeviceStatus.label(): UiText = UiText.Resource(
    when (this) {
        DeviceStatus.CONNECTED -> Res.string.status_connected
        DeviceStatus.SYNCING -> Res.string.status_syncing
        DeviceStatus.DISCONNECTED -> Res.string.status_offline
        DeviceStatus.PAUSED -> Res.string.status_paused
    },
)

/** Avatar glyph for a peer name; a neutral placeholder when it is blank. */
fun initialOf(name: String): String =
    name.trim().firstOrNull()?.toString()?.uppercase(Locale.ROOT) ?: "?"
