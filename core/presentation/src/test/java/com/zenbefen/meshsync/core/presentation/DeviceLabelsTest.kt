/*
 * Pins the device helpers: the display name for a missing, local or remote device, the offline
 * mapping of a disconnected device, and the initial letter.
 */
package com.zenbefen.meshsync.core.presentation

import com.zenbefen.meshsync.core.designsystem.components.SyncStatus
import com.zenbefen.meshsync.core.domain.model.DeviceId
import com.zenbefen.meshsync.core.domain.model.DeviceRef
import com.zenbefen.meshsync.core.domain.model.DeviceStatus
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.test.runTest

class DeviceLabelsTest {
    @Test
    fun displayNameIsUnknownLocalOrTheName() = runTest {
        assertEquals("Unknown device", null.displayName().asStringAsync())
        // isLocal takes precedence over the stored name, so "laptop" becomes "This device".
        assertEquals("This device", DeviceRef(DeviceId("A"), "laptop", isLocal = true).displayName().asStringAsync())
        assertEquals("laptop", DeviceRef(DeviceId("B"), "laptop", isLocal = false).displayName().asStringAsync())
    }

    @Test
    fun disconnectedShowsAsOffline() = runTest {
        assertEquals(SyncStatus.Offline, DeviceStatus.DISCONNECTED.toSyncStatus())
        assertEquals("Offline", DeviceStatus.DISCONNECTED.label().asStringAsync())
    }

    @Test
    fun initialIsTheFirstLetterUpperCasedOrAPlaceholder() {
        // Leading spaces are skipped before the first letter is upper-cased, and an all-blank name
        // falls back to "?".
        assertEquals("B", initialOf("  bob"))
        assertEquals("?", initialOf("   "))
    }
}
