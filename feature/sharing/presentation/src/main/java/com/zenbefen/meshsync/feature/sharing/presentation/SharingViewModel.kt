/*
 * Builds the sharing screen's state by combining the core state, the repository's device and
 * folder overview, and the selected device id kept in the SavedStateHandle. Selecting a device
 * writes its id to the handle, which re-emits through the selection flow and recomputes the state.
 * Each device's note is picked from its folder list, its status and its last-seen time.
 */
package com.zenbefen.meshsync.feature.sharing.presentation

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenbefen.meshsync.core.domain.model.Device
import com.zenbefen.meshsync.core.domain.model.DeviceStatus
import com.zenbefen.meshsync.core.domain.repository.SyncthingCore
import com.zenbefen.meshsync.core.domain.repository.SyncthingRepository
import com.zenbefen.meshsync.core.presentation.UiText
import com.zenbefen.meshsync.core.presentation.toDayAndTimeUiText
import com.zenbefen.meshsync.feature.sharing.presentation.resources.Res
import com.zenbefen.meshsync.feature.sharing.presentation.resources.sharing_no_folders
import com.zenbefen.meshsync.feature.sharing.presentation.resources.sharing_note_connected
import com.zenbefen.meshsync.feature.sharing.presentation.resources.sharing_note_syncing
import com.zenbefen.meshsync.feature.sharing.presentation.resources.sharing_note_paused
import com.zenbefen.meshsync.feature.sharing.presentation.resources.sharing_note_offline_since
import com.zenbefen.meshsync.feature.sharing.presentation.resources.sharing_note_offline
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class SharingViewModel(
    repository: SyncthingRepository,
    core: SyncthingCore,
    private val savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * The selection lives in the saved state so it survives process recreation, and it stays null
     * until a device is picked.
     */
    private val selection = savedStateHandle.getStateFlow(KEY_SELECTED, null as String?)

    val state = combine(
        core.state,
        repository.overview,
        selection,
    ) { coreState, overview, selected ->
        if (overview == null) return@combine SharingState(coreState = coreState)

        val devices = overview.devices
        // Falls back to the first device when nothing (or an unknown device) is selected.
        val current = devices.find { it.id.value == selected } ?: devices.firstOrNull()
        // Folder ids are turned into sets for quick membership checks, and if a device id appears
        // twice the later device wins.
        val folderIdsByDevice = devices.associate { it.id.value to it.folderIds.toSet() }

        SharingState(
            coreState = coreState,
            devices = devices.map { ShareDeviceUi(it.id.value, it.name, it.status) },
            folders = overview.folders.map { ShareFolderUi(it.id, it.label, it.deviceIds.size) },
            links = folderIdsByDevice,
            selectedId = current?.id?.value,
            selectedNote = current?.note(),
        )
    }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000L),
            initialValue = SharingState(),
        )

    fun onAction(action: SharingAction) {
        when (action) {
            is SharingAction.OnSelectDevice ->
                savedStateHandle[KEY_SELECTED] = action.id
            // A back click leaves the state unchanged.
            SharingAction.OnBackClick -> Unit
        }
    }

    /**
     * The order of checks matters: a CONNECTED device with an empty folderIds list shows the
     * no-folders note, and any status other than the three listed falls through to an offline
     * note.
     */
    private fun Device.note(): UiText = when {
        folderIds.isEmpty() -> UiText.Resource(Res.string.sharing_no_folders)
        status == DeviceStatus.CONNECTED -> UiText.Resource(Res.string.sharing_note_connected)
        status == DeviceStatus.SYNCING -> UiText.Resource(Res.string.sharing_note_syncing)
        status == DeviceStatus.PAUSED -> UiText.Resource(Res.string.sharing_note_paused)
        else -> lastSeen?.let {
            UiText.Resource(
                Res.string.sharing_note_offline_since,
                it.toDayAndTimeUiText()
            )
        } ?: UiText.Resource(
            Res.string.sharing_note_offline,
        )
    }

    private companion object {
        /**
         * Both the flow read and the write in onAction use this key.
         */
        const val KEY_SELECTED = "selected"
    }
}
