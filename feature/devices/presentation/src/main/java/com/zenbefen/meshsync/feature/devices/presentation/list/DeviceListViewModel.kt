/*
 * Builds the device list screen's state from three sources: the core's state, the repository's
 * overview and a private flow of dialog state. It also turns user actions into dialog changes or
 * repository calls. Most actions that open a dialog replace the whole Dialogs value, which clears
 * any other dialog and any shown error. Repository writes go through launchCall, which reports a
 * failure as an error in that same dialog state. The device rows change only when the overview
 * emits. The pending-files sheet is loaded on demand, with one request per shared folder.
 */
package com.zenbefen.meshsync.feature.devices.presentation.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zenbefen.meshsync.core.domain.model.Device
import com.zenbefen.meshsync.core.domain.model.DeviceId
import com.zenbefen.meshsync.core.domain.model.DeviceStatus
import com.zenbefen.meshsync.core.domain.repository.SyncthingCore
import com.zenbefen.meshsync.core.domain.repository.SyncthingRepository
import com.zenbefen.meshsync.core.domain.util.DataError
import com.zenbefen.meshsync.core.domain.util.Result
import com.zenbefen.meshsync.core.presentation.UiText
import com.zenbefen.meshsync.core.presentation.initialOf
import com.zenbefen.meshsync.core.presentation.formatBytes
import com.zenbefen.meshsync.core.presentation.toDayAndTimeUiText
import com.zenbefen.meshsync.core.presentation.toUiText
import com.zenbefen.meshsync.feature.devices.presentation.resources.Res
import com.zenbefen.meshsync.feature.devices.presentation.resources.devices_line_connected
import com.zenbefen.meshsync.feature.devices.presentation.resources.devices_line_never
import com.zenbefen.meshsync.feature.devices.presentation.resources.devices_line_offline_since
import com.zenbefen.meshsync.feature.devices.presentation.resources.devices_line_paused
import com.zenbefen.meshsync.feature.devices.presentation.resources.devices_line_syncing

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DeviceListViewModel(
    private val repository: SyncthingRepository,
    private val core: SyncthingCore,
) : ViewModel() {

    /**
     * Holds the menu target, rename input, remove confirmation, pending-files sheet and error; it
     * is merged into state by the combine below.
     */
    private val dialogs = MutableStateFlow(Dialogs())

    /**
     * Recomputed whenever any of the three flows emits. WhileSubscribed(5_000) keeps collecting
     * for five seconds after the last subscriber leaves, so a short gap in observers does not
     * restart the upstream flows.
     */
    val state: StateFlow<DeviceListState> = combine(core.state, repository.overview, dialogs) { coreState, overview, d ->
        if (overview == null) {
            // Until an overview exists, only the core state is set, and the dialog state is not
            // carried into the screen.
            DeviceListState(coreState = coreState)
        } else {
            // Maps folder id to label so that toUi can turn each device's folderIds into labels;
            // an id with no matching folder is dropped there.
            val folderLabels = overview.folders.associate { it.id to it.label }
            DeviceListState(
                coreState = coreState,
                isLoaded = true,
                devices = overview.devices
                    .sortedBy { it.name.lowercase() }
                    .map { device ->
                        device.toUi(folderLabels)
                    },
                pending = overview.pendingDevices.map { p ->
                    val short = p.id.short
                    // A pending device with a blank name shows its short id as its name.
                    PendingDeviceUi(
                        id = p.id.value,
                        shortId = short,
                        name = p.name.ifBlank { short },
                        address = p.address,
                    )
                },
                menuFor = d.menuFor,
                confirmRemove = d.confirmRemove,
                rename = d.rename,
                pendingFiles = d.pendingFiles,
                error = d.error,
            )
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), DeviceListState())

    /**
     * Each action either edits dialogs synchronously or starts a coroutine; none of them blocks
     * the caller.
     */
    fun onAction(action: DeviceListAction) {
        when (action) {
            is DeviceListAction.OnAddDevice -> {}
            is DeviceListAction.OnDeviceClick -> dialogs.update { it.copy(menuFor = action.device, error = null) }
            is DeviceListAction.OnApprovePending -> {}
            is DeviceListAction.OnRejectPending -> launchCall { repository.dismissPendingDevice(DeviceId(action.device.id)) }
            // Resetting to a fresh Dialogs closes the menu and also clears any error.
            DeviceListAction.OnDismissMenu -> dialogs.value = Dialogs()
            is DeviceListAction.OnTogglePause -> {
                dialogs.value = Dialogs()
                // The new paused flag is the inverse of the shown status: a PAUSED device is
                // resumed, and a device in any other status is paused.
                launchCall { repository.setDevicePaused(DeviceId(action.device.id), action.device.status != DeviceStatus.PAUSED) }
            }
            is DeviceListAction.OnShowPendingFiles -> loadPendingFiles(action.device)
            is DeviceListAction.OnRenameRequest ->
                dialogs.value = Dialogs(rename = RenameUi(device = action.device, input = action.device.name))

            is DeviceListAction.OnRenameInputChange ->
                dialogs.update { d ->
                    d.copy(rename = d.rename?.copy(input = action.value))
                }

            DeviceListAction.OnRenameConfirm -> {
                // Reads the rename from dialog state rather than from the action, so this does
                // nothing when no rename dialog is open.
                val rename = dialogs.value.rename ?: return
                val name = rename.input.trim()
                // A blank input leaves the dialog open.
                if (name.isEmpty()) return
                dialogs.value = Dialogs()
                // An unchanged name closes the dialog without a request; for example, input "
                // Laptop " for a device named "Laptop" trims to the same name.
                if (name != rename.device.name) {
                    launchCall { repository.renameDevice(DeviceId(rename.device.id), name) }
                }
            }

            is DeviceListAction.OnRemoveRequest -> dialogs.value = Dialogs(confirmRemove = action.device)
            DeviceListAction.OnRemoveConfirm -> {
                // The target comes from the confirmation dialog, and the dialog is closed before
                // the removal runs.
                val target = dialogs.value.confirmRemove ?: return
                dialogs.value = Dialogs()
                launchCall { repository.removeDevice(DeviceId(target.id)) }
            }
            DeviceListAction.OnStartCore -> core.start()
        }
    }

    /**
     * Works from the current overview snapshot and returns without opening the sheet if none has
     * loaded. If the device is not in the overview, there are no folders to query, so the sheet
     * finishes empty and without an error.
     */
    private fun loadPendingFiles(device: DeviceUi) {
        val overview = repository.overview.value ?: return
        val ownerDevice = overview.devices.firstOrNull { it.id.value == device.id }
        val shared = ownerDevice?.folderIds.orEmpty()
        val folders = shared.mapNotNull { id -> overview.folders.firstOrNull { it.id == id } }

        // Shows the sheet in its loading state at once, replacing any other dialog, before any
        // request completes.
        dialogs.value = Dialogs(pendingFiles = PendingFilesUi(device = device))
        viewModelScope.launch {
            // One request per shared folder, run in parallel.
            val results = folders.map { folder ->
                async { folder to repository.pendingFiles(DeviceId(device.id), folder.id) }
            }.awaitAll()

            // Drops failed folders and folders with no pending files. Files are sorted by
            // lowercase path and groups by lowercase label.
            val groups = results.mapNotNull { (folder, result) ->
                val files = (result as? Result.Success)?.data.orEmpty()
                    .sortedBy { it.path.lowercase() }
                files.takeIf { it.isNotEmpty() }?.let {
                    PendingFolderUi(
                        label = folder.label,
                        files = it.map { file ->
                            PendingFileUi(
                                path = file.path,
                                size = if (file.isDirectory || file.isDeletion) {
                                    // Directories and deletions show no size text.
                                    null
                                } else {
                                    formatBytes(file.size)
                                },
                                isDirectory = file.isDirectory,
                                isDeletion = file.isDeletion,
                            )
                        },
                    )
                }
            }.sortedBy { it.label.lowercase() }

            // Keeps only the first failure in folder order. It is shown only when no folder
            // returned files, so partial success shows results without an error.
            val error = results.firstNotNullOfOrNull { (_, result) ->
                (result as? Result.Failure)?.error
            }
            val finished = PendingFilesUi(
                device = device,
                isLoading = false,
                folders = groups,
                truncated = groups.any { it.files.size >= SyncthingRepository.PENDING_FILES_LIMIT },
                error = if (error != null && groups.isEmpty()) error.toUiText() else null,
            )
            // Only apply the result if the sheet is still open for this device.
            dialogs.update { d ->
                if (d.pendingFiles?.device?.id == device.id) d.copy(pendingFiles = finished) else d
            }
        }
    }

    /**
     * Runs a repository write in viewModelScope. On failure, only the error field is updated, so
     * an open dialog stays as it is; success changes nothing here.
     */
    private fun launchCall(call: suspend () -> Result<Unit, DataError.Remote>) {
        viewModelScope.launch {
            val result = call()
            if (result is Result.Failure) dialogs.update { it.copy(error = result.error.toUiText()) }
        }
    }

    /**
     * Builds the row model; the initial and the status line are derived from the device's own
     * fields.
     */
    private fun Device.toUi(folderLabels: Map<String, String>) = DeviceUi(
        id = id.value,
        name = name,
        initial = initialOf(name),
        status = status,
        statusLine = when (status) {
            DeviceStatus.CONNECTED -> UiText.Resource(Res.string.devices_line_connected)
            DeviceStatus.SYNCING -> UiText.Resource(Res.string.devices_line_syncing)
            DeviceStatus.PAUSED -> UiText.Resource(Res.string.devices_line_paused)
            // A disconnected device shows its last-seen day and time when it is known, and the
            // "never" line otherwise.
            DeviceStatus.DISCONNECTED -> lastSeen?.let {
                UiText.Resource(Res.string.devices_line_offline_since, it.toDayAndTimeUiText())
            } ?: UiText.Resource(Res.string.devices_line_never)
        },
        folders = folderIds.mapNotNull { folderLabels[it] },
    )
}
