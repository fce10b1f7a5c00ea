/*
 * Checks the mappers from DTOs to domain values using the outcomes each input must produce: folder
 * state from the core's state string, the pause flag and pull errors; device status from pause,
 * connection and completion; timestamp parsing; and the fallbacks for labels and device names.
 * Each test builds DTOs directly, so no core or network is involved.
 */
package com.zenbefen.meshsync.core.data.mapper

import com.zenbefen.meshsync.core.data.dto.CompletionDto
import com.zenbefen.meshsync.core.data.dto.ConnectionDto
import com.zenbefen.meshsync.core.data.dto.DeviceConfigDto
import com.zenbefen.meshsync.core.data.dto.FolderStatusDto
import com.zenbefen.meshsync.core.data.dto.PendingFolderDto
import com.zenbefen.meshsync.core.data.dto.PendingFolderOfferDto
import com.zenbefen.meshsync.core.data.repository.DeviceNameLookup
import com.zenbefen.meshsync.core.domain.model.DeviceId
import com.zenbefen.meshsync.core.domain.model.DeviceStatus
import com.zenbefen.meshsync.core.domain.model.FolderState
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class SyncthingMappersTest {
    /**
     * The id is a well-formed, dash-separated device id, and its first group, "AAAAAAA", is what
     * the name fallback is expected to show.
     */
    private val id = "AAAAAAA-BBBBBBB-CCCCCCC-DDDDDDD-EEEEEEE-FFFFFFF-GGGGGGG-HHHHHHH"

    @Test
    fun folderStateFollowsPauseStateAndPullErrors() {
        fun state(s: String, pullErrors: Int = 0, paused: Boolean = false) =
            FolderStatusDto(state = s, pullErrors = pullErrors).toFolderStatus(paused).state
        assertEquals(FolderState.IDLE, state("idle"))
        // An "idle" state with 3 pull errors must read as ERROR, so pull errors override an
        // otherwise healthy state.
        assertEquals(FolderState.ERROR, state("idle", pullErrors = 3))
        // The pause flag wins over whatever state the core reports.
        assertEquals(FolderState.PAUSED, state("syncing", paused = true))
        assertEquals(FolderState.SCANNING, state("scan-waiting"))
        assertEquals(FolderState.SYNCING, state("sync-preparing"))
        // A state string the mapper does not know maps to UNKNOWN rather than failing.
        assertEquals(FolderState.UNKNOWN, state("new-state"))
        // An error made only of whitespace must map to no error at all.
        assertNull(FolderStatusDto(error = " ").toFolderStatus(false).error)
    }

    @Test
    fun deviceStatusFollowsPauseConnectionAndCompletion() {
        // A null connected means no connection entry and a null completion means no completion
        // entry. needBytes defaults to 1, so a given completion counts as work still to do.
        fun status(paused: Boolean, connected: Boolean?, completion: Double?, needBytes: Long = 1) =
            DeviceConfigDto(id, paused = paused).toDevice(
                connection = connected?.let { ConnectionDto(connected = it) },
                completion = completion?.let { CompletionDto(completion = it, needBytes = needBytes) },
                stats = null,
                folderIds = emptyList(),
            ).status
        assertEquals(DeviceStatus.PAUSED, status(true, true, 50.0))
        assertEquals(DeviceStatus.DISCONNECTED, status(false, null, null))
        // 87.5 % with 1 byte still needed means the device is SYNCING.
        assertEquals(DeviceStatus.SYNCING, status(false, true, 87.5))
        assertEquals(DeviceStatus.CONNECTED, status(false, true, null))
        // The core reports 0 % with nothing to send for a device that shares no folder.
        assertEquals(DeviceStatus.CONNECTED, status(false, true, 0.0, needBytes = 0))
        // With no configured name, the device is named by its id's first group.
        assertEquals("AAAAAAA", DeviceConfigDto(id).toDevice(null, null, null, emptyList()).name)
    }

    @Test
    fun timestampsLabelsAndNamesFallBack() {
        assertNull(" ".toInstantOrNull())
        assertNull("garbage".toInstantOrNull())
        // The epoch-zero timestamp counts as absent, just like blank or unparseable text.
        assertNull("1970-01-01T00:00:00Z".toInstantOrNull())
        // 2023-11-14T22:13:20Z must parse to 1,700,000,000 seconds since the epoch.
        assertEquals(1_700_000_000L, "2023-11-14T22:13:20Z".toInstantOrNull()!!.epochSeconds)

        // An empty lookup and a blank offer label force both fallbacks: the label becomes the
        // folder id "f" and the offering device's name becomes its id's first group.
        val names = DeviceNameLookup(emptyList())
        val offers = mapOf("f" to PendingFolderDto(mapOf(id to PendingFolderOfferDto(label = ""))))
            .entries.single().toPendingFolders(names)
        assertEquals(listOf("f" to "AAAAAAA"), offers.map { it.label to it.offeredByName })
        assertEquals(DeviceId(id), offers.single().offeredBy)
    }
}
