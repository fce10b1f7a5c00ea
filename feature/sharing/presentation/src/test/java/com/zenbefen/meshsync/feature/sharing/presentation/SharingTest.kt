/*
 * Runs Sharing on three real cores: home pairs a laptop and a phone, pauses the laptop and shares
 * one folder with the laptop only. SharingViewModel is built on that repository with a FakeCore
 * and an empty SavedStateHandle. Selecting each device must give the device-to-folder links, that
 * device's folder labels, and a note chosen by its state.
 */
package com.zenbefen.meshsync.feature.sharing.presentation

import androidx.lifecycle.SavedStateHandle
import com.zenbefen.meshsync.core.data.testing.FakeCore
import com.zenbefen.meshsync.core.data.testing.TestCore
import com.zenbefen.meshsync.core.data.testing.awaitOverview
import com.zenbefen.meshsync.core.domain.model.FolderType
import com.zenbefen.meshsync.core.domain.util.Result
import com.zenbefen.meshsync.core.presentation.UiText
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/** Sharing on a real core, joined as the app joins it. */
class SharingTest {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val cores = mutableListOf<TestCore>()
    private val dir = Files.createTempDirectory("meshsync-sharing").toFile()

    @AfterTest
    fun tearDown() {
        scope.cancel()
        cores.forEach { it.close() }
        dir.deleteRecursively()
    }

    /**
     * Every core started here is recorded, so tearDown closes it.
     */
    private fun core() = TestCore.start().also { cores += it }

    @Test
    fun sharingLinksDevicesToTheirFoldersAndNotesTheSelectedDevice() = runBlocking<Unit> {
        val home = core()
        val laptop = core()
        val phone = core()
        home.addPeer(laptop, "Laptop")
        home.addPeer(phone, "Phone")
        val syncthing = home.repository(scope)
        // The test waits until both peers are in the overview before changing them.
        syncthing.awaitOverview { it.devices.size == 2 }
        // Pausing the laptop is what should make the paused note appear.
        assertEquals(Result.Success(Unit), syncthing.setDevicePaused(laptop.deviceId, true))
        assertEquals(
            Result.Success(Unit),
            syncthing.addFolder("docs", "Docs", dir.path, FolderType.SEND_RECEIVE, listOf(laptop.deviceId)),
        )

        val viewModel = SharingViewModel(syncthing, FakeCore(), SavedStateHandle())
        // The helper waits for folders to load and for the state to show the requested device as
        // selected, failing after 30 seconds.
        suspend fun shown(selectedId: String) =
            withTimeout(30_000) { viewModel.state.first { it.folders.isNotEmpty() && it.selectedId == selectedId } }
        viewModel.onAction(SharingAction.OnSelectDevice(laptop.deviceId.value))
        val state = shown(laptop.deviceId.value)
        // The phone shares no folder, so it maps to an empty set, not a missing key.
        assertEquals(mapOf(laptop.deviceId.value to setOf("docs"), phone.deviceId.value to emptySet()), state.links)
        assertEquals(listOf("Docs"), state.selectedFolders.map { it.label })
        // The cast fails the test if the note is not a string resource.
        assertEquals("sharing_note_paused", (state.selectedNote as UiText.Resource).id.key)

        viewModel.onAction(SharingAction.OnSelectDevice(phone.deviceId.value))
        // The phone has no shared folders, so its note must be the no-folders resource.
        assertEquals("sharing_no_folders", (shown(phone.deviceId.value).selectedNote as UiText.Resource).id.key)
    }
}
