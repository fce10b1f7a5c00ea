/*
 * Tests the device list view model on a repository over one real core, with a FakeCore whose state
 * the view model also follows. Most tests start a second core, connect it to a, and wait through
 * the await helper at the end of the file until it shows as a device or a pending device. Only
 * then do they send actions. One test fills the pending-files sheet from a folder shared with a
 * device that is not running, and the last one stops the core through the fake core's state and
 * starts it again. The class keeps one instance, so each test sees the devices and folders earlier
 * tests left behind.
 */
package com.zenbefen.meshsync.feature.devices.presentation.list

import androidx.lifecycle.SavedStateHandle
import com.zenbefen.meshsync.core.data.testing.FakeCore
import com.zenbefen.meshsync.core.data.testing.TestCore
import com.zenbefen.meshsync.core.data.testing.awaitOverview
import com.zenbefen.meshsync.core.domain.model.CoreState
import com.zenbefen.meshsync.core.domain.model.DeviceId
import com.zenbefen.meshsync.core.domain.model.DeviceStatus
import com.zenbefen.meshsync.core.domain.model.FolderState
import com.zenbefen.meshsync.core.domain.model.FolderType
import com.zenbefen.meshsync.core.presentation.UiText
import com.zenbefen.meshsync.feature.devices.presentation.add.AddDeviceAction
import com.zenbefen.meshsync.feature.devices.presentation.add.AddDeviceViewModel
import com.zenbefen.meshsync.feature.devices.presentation.add.AddStep
import com.zenbefen.meshsync.feature.devices.presentation.resources.Res
import com.zenbefen.meshsync.feature.devices.presentation.resources.devices_line_connected
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.TestInstance

/** The device list through its view model, on the program's repository over a real core. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DeviceListViewModelTest {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val a = TestCore.start()
    /**
     * The last test sets this fake core's state directly to make the view model see a stopped
     * core.
     */
    private val core = FakeCore()
    private val repository = a.repository(scope, core)
    /**
     * One view model serves every test and keeps collecting throughout the class.
     */
    private val vm = DeviceListViewModel(repository, core)

    @AfterAll
    fun close() {
        scope.cancel()
        a.close()
    }

    @Test
    fun `a paired core shows as a device and is paused, renamed and removed`() = runBlocking<Unit> {
        // b is closed by use when the block ends.
        TestCore.start().use { b ->
            a.addPeer(b, "Laptop")
            b.addPeer(a)
            var device = vm.device(b.deviceId) { it.status == DeviceStatus.CONNECTED }
            // A connected device's status line is the connected string resource.
            assertEquals(Res.string.devices_line_connected, (device.statusLine as UiText.Resource).id)

            // Toggling pause on a connected device should bring it to PAUSED.
            vm.onAction(DeviceListAction.OnTogglePause(device))
            device = vm.device(b.deviceId) { it.status == DeviceStatus.PAUSED }

            // A blank name keeps Save disabled and the dialog open, and sends nothing.
            vm.onAction(DeviceListAction.OnRenameRequest(device))
            vm.onAction(DeviceListAction.OnRenameInputChange("   "))
            // The input is only whitespace, so canSave is false.
            assertFalse(vm.state.await { it.rename?.input == "   " }.rename!!.canSave)
            // Confirming anyway sends nothing: after a refresh the name is still Laptop.
            vm.onAction(DeviceListAction.OnRenameConfirm)
            repository.refresh()
            assertEquals("Laptop", repository.overview.value!!.devices.single { it.id == b.deviceId }.name)
            // The surrounding spaces are trimmed, so the device is renamed to Desk.
            vm.onAction(DeviceListAction.OnRenameInputChange(" Desk "))
            vm.onAction(DeviceListAction.OnRenameConfirm)
            device = vm.device(b.deviceId) { it.name == "Desk" }

            b.stop() // so that it does not dial back in as a pending device
            vm.onAction(DeviceListAction.OnRemoveRequest(device))
            vm.onAction(DeviceListAction.OnRemoveConfirm)
            // Removal is complete once the device has left the list and the confirmation dialog
            // has closed.
            vm.state.await { s -> s.devices.none { it.id == b.deviceId.value } && s.confirmRemove == null }
        }
    }

    @Test
    fun `pending files list the files a shared folder still has to send`() = runBlocking<Unit> {
        val peer = DeviceId("MFZWI3D-BONSGYC-YLTMRWG-C43ENR5-QXGZDMM-FZWI3DP-BONSGYY-LTMRWAD")
        // This id belongs to no running core and is added only as a device record.
        repository.addDevice(peer, "Tablet")
        vm.onAction(DeviceListAction.OnShowPendingFiles(vm.device(peer)))
        // With no folder shared with the device, the sheet finishes loading empty.
        assertTrue(vm.state.await { it.pendingFiles?.isLoading == false }.pendingFiles!!.isEmpty)

        val dir = Files.createTempDirectory("docs").toFile()
        dir.resolve("b.txt").writeText("b")
        // Names differ in case to fix the order the sheet must show them in.
        dir.resolve("A.txt").writeText("a")
        repository.addFolder("docs", "Docs", dir.path, FolderType.SEND_RECEIVE, listOf(peer))
        // Waits until the folder is idle with a non-zero global size, so its files are known to
        // the core.
        repository.awaitOverview { o -> o.folders.any { it.id == "docs" && it.status.state == FolderState.IDLE && it.status.globalBytes > 0 } }
        // The device entry is taken only once it lists Docs as a shared folder.
        vm.onAction(DeviceListAction.OnShowPendingFiles(vm.device(peer) { it.folders == listOf("Docs") }))
        val sheet = vm.state.await { s -> s.pendingFiles?.let { !it.isLoading && it.device.folders.isNotEmpty() } == true }.pendingFiles!!
        assertEquals(listOf("Docs"), sheet.folders.map { it.label })
        // The sheet lists A.txt before b.txt, and both are still to be sent to the peer that is
        // not running.
        assertEquals(listOf("A.txt", "b.txt"), sheet.folders.single().files.map { it.path })
        // Two files do not reach the sheet's limit, so nothing is cut off.
        assertFalse(sheet.truncated)
        dir.deleteRecursively()
    }

    @Test
    fun `an unknown core shows as pending and is approved through add device`() = runBlocking<Unit> {
        TestCore.start().use { b ->
            b.addPeer(a)
            // b dials a, but a has not added b, so b shows up as pending.
            val pending = vm.state.await { s -> s.pending.any { it.id == b.deviceId.value } }.pending.single { it.id == b.deviceId.value }
            // While the code is shown, the dialling core is offered as the incoming device.
            val showing = AddDeviceViewModel(null, null, repository, core, SavedStateHandle())
            // The incoming device offered is the same id that the list shows as pending.
            assertEquals(pending.id, showing.state.await { it.incoming != null }.incoming!!.id)

            // DeviceListRoot hands approval on as (id, name), which Add device gets pre-filled.
            val add = AddDeviceViewModel(pending.id, pending.name, repository, core, SavedStateHandle())
            // Passing the id and name starts the flow at APPROVE with the id already filled in.
            assertEquals(AddStep.APPROVE, add.state.value.step)
            assertEquals(pending.id, add.state.value.deviceIdInput)
            add.onAction(AddDeviceAction.OnConfirmDevice)
            add.state.await { it.step == AddStep.FOLDERS }
            // The list moves the device from pending to devices.
            vm.state.await { s -> s.devices.any { it.id == pending.id } && s.pending.none { it.id == pending.id } }
        }
    }

    @Test
    fun `a dismissed pending device leaves the list`() = runBlocking<Unit> {
        // The block returns the pending entry, and b is closed before it is rejected.
        val pending = TestCore.start().use { b ->
            b.addPeer(a)
            vm.state.await { s -> s.pending.any { it.id == b.deviceId.value } }.pending.single { it.id == b.deviceId.value }
        }
        vm.onAction(DeviceListAction.OnRejectPending(pending))
        // Rejecting removes the entry once the list is loaded.
        vm.state.await { s -> s.isLoaded && s.pending.none { it.id == pending.id } }
    }

    @Test
    fun `the status callout starts a stopped core`() = runBlocking<Unit> {
        // Setting the fake core's state to Stopped is all it takes to make the view model see a
        // stopped core.
        core.state.value = CoreState.Stopped
        // While the core is stopped the list is not loaded.
        vm.state.await { it.coreState == CoreState.Stopped && !it.isLoaded }
        // The callout's action must bring the core back to Running, after which the list loads
        // again.
        vm.onAction(DeviceListAction.OnStartCore)
        vm.state.await { it.coreState == CoreState.Running && it.isLoaded }
    }

    /**
     * Waits for an entry with this id that also matches predicate, then returns that entry; single
     * fails if the id appears more than once.
     */
    private suspend fun DeviceListViewModel.device(id: DeviceId, predicate: (DeviceUi) -> Boolean = { true }): DeviceUi =
        state.await { s -> s.devices.any { it.id == id.value && predicate(it) } }.devices.single { it.id == id.value }
}

/**
 * Imported by AddDeviceViewModelTest as well; returns the first value matching predicate or fails
 * with a timeout after 30 seconds.
 */
internal suspend fun <T> Flow<T>.await(predicate: (T) -> Boolean): T = withTimeout(30_000) { first(predicate) }
