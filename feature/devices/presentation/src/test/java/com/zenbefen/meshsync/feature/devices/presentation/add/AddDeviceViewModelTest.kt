/*
 * Tests the add-device view model against a repository built on one real core, with a FakeCore
 * handed to both the repository and the view model. Because JUnit keeps one instance for the
 * class, the scope, the cores, the repository and a temp directory for folder paths are shared by
 * both tests and released in close. The first test follows the manual path from id entry through
 * the folder step to the folders actually shared. The second checks that an invalid id is refused
 * and the device list is unchanged.
 */
package com.zenbefen.meshsync.feature.devices.presentation.add

import androidx.lifecycle.SavedStateHandle
import com.zenbefen.meshsync.core.data.testing.FakeCore
import com.zenbefen.meshsync.core.data.testing.TestCore
import com.zenbefen.meshsync.core.data.testing.awaitOverview
import com.zenbefen.meshsync.core.domain.model.DeviceId
import com.zenbefen.meshsync.core.domain.model.FolderType
import com.zenbefen.meshsync.feature.devices.presentation.list.await
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.TestInstance

/** Add device through its view model, on the program's repository over a real core. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class AddDeviceViewModelTest {
    /**
     * A SupervisorJob keeps one failed child from cancelling the scope the repository runs in.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Its device id must match the own id the view model shows.
     */
    private val a = TestCore.start()
    private val core = FakeCore()
    /**
     * The repository works on a, runs in scope and is also given the fake core.
     */
    private val repository = a.repository(scope, core)
    /**
     * Parent directory for the folders the tests add; it is removed in close.
     */
    private val dir = Files.createTempDirectory("folders").toFile()

    @AfterAll
    fun close() {
        // The scope is cancelled before a is closed, so the repository's work stops first.
        scope.cancel()
        a.close()
        dir.deleteRecursively()
    }

    @Test
    fun `a valid id is added and the ticked folder is shared with it`() = runBlocking<Unit> {
        repository.addFolder("music", "Music", dir.resolve("music").path, FolderType.SEND_RECEIVE, emptyList())
        val vm = AddDeviceViewModel(null, null, repository, core, SavedStateHandle())
        // Waits until the own id has loaded before the manual flow starts.
        assertEquals(a.deviceId.value, vm.state.await { it.myId.isNotEmpty() }.myId)

        vm.onAction(AddDeviceAction.OnManualClick)
        // A lower-case id split by spaces is accepted; the device is stored under the upper-case,
        // dash-separated id checked below.
        vm.onAction(AddDeviceAction.OnIdChange("mfzwi3d bonsgyc yltmrwg c43enr5 qxgzdmm fzwi3dp bonsgyy ltmrwad"))
        vm.onAction(AddDeviceAction.OnNameChange("Tablet"))
        vm.onAction(AddDeviceAction.OnConfirmDevice)
        // Confirming a valid id adds the device and moves on to the folder step.
        vm.state.await { it.step == AddStep.FOLDERS }
        val id = DeviceId("MFZWI3D-BONSGYC-YLTMRWG-C43ENR5-QXGZDMM-FZWI3DP-BONSGYY-LTMRWAD")
        assertEquals("Tablet", repository.overview.value!!.devices.single { it.id == id }.name)

        // A tick survives the overviews that arrive while the user chooses.
        vm.onAction(AddDeviceAction.OnToggleFolder("music"))
        // A second folder added now reaches the view model as a new overview while the user is
        // still choosing.
        repository.addFolder("photos", "Photos", dir.resolve("photos").path, FolderType.SEND_RECEIVE, emptyList())
        val folders = vm.state.await { it.folders.size == 2 }.folders
        // Sorted by id, music is still ticked and photos is not.
        assertEquals(listOf(true, false), folders.sortedBy { it.id }.map { it.checked })

        vm.onAction(AddDeviceAction.OnFinish)
        // Finishing emits Done, and the view model's events are read within 30 seconds.
        assertEquals(AddDeviceEvent.Done, withTimeout(30_000) { vm.events.first() })
        // Waits for an overview where some folder lists the device, then checks that music is the
        // only one.
        val shared = repository.awaitOverview { o -> o.folders.any { id in it.deviceIds } }.folders
        assertEquals(listOf("music"), shared.filter { id in it.deviceIds }.map { it.id })
    }

    @Test
    fun `an invalid id shows its error and adds nothing`() = runBlocking<Unit> {
        val before = repository.awaitOverview().devices.map { it.id }
        val vm = AddDeviceViewModel(null, null, repository, core, SavedStateHandle())
        vm.onAction(AddDeviceAction.OnManualClick)
        // Too short to be a device id.
        vm.onAction(AddDeviceAction.OnIdChange("ABCDEFG-HIJKLMN"))
        vm.onAction(AddDeviceAction.OnConfirmDevice)
        val state = vm.state.value
        assertTrue(state.showIdError)
        // The flow stays on the APPROVE step.
        assertEquals(AddStep.APPROVE, state.step)
        // The overview is refreshed so the comparison sees the core's current device list.
        repository.refresh()
        assertEquals(before, repository.overview.value!!.devices.map { it.id })

        // Editing the id hides the error again.
        vm.onAction(AddDeviceAction.OnIdChange("ABCDEFG-HIJKLMNO"))
        assertFalse(vm.state.value.showIdError)
    }
}
