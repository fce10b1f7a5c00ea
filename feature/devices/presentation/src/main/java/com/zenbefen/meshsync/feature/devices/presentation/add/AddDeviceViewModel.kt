/*
 * Runs the add-device wizard as one state machine: UI actions go into onAction, which updates a
 * single AddDeviceState flow and sends one-shot navigation events through a channel. Two
 * collectors started in init keep the state in step with the core's run state and with the
 * repository overview, which supplies folder choices, the pending incoming offer and name
 * suggestions. confirmDevice must succeed before the Folders step is reached, and shareFolders
 * then writes each checked folder's member list before Done is sent. Every step change and every
 * typed id or name is also written to savedStateHandle, so a recreated instance resumes where it
 * left off.
 */
package com.zenbefen.meshsync.feature.devices.presentation.add

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenbefen.meshsync.core.domain.model.PendingDevice
import com.zenbefen.meshsync.core.domain.repository.SyncthingCore
import com.zenbefen.meshsync.core.domain.repository.SyncthingRepository
import com.zenbefen.meshsync.core.domain.util.Result
import com.zenbefen.meshsync.core.presentation.UiText
import com.zenbefen.meshsync.core.presentation.toUiText
import com.zenbefen.meshsync.feature.devices.presentation.resources.Res
import com.zenbefen.meshsync.feature.devices.presentation.resources.add_scan_invalid
import com.zenbefen.meshsync.core.domain.model.DeviceId
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The add-a-device wizard: show our code -> scan or enter the peer's id -> approve ->
 * pick the folders to share.
 *
 * Multi-step navigation lives in ViewModel state, not the nav graph: the active
 * [AddStep] and the typed fields are mirrored into [savedStateHandle], so they
 * survive recreation.
 */
internal class AddDeviceViewModel(
    prefillId: String?,
    prefillName: String?,
    private val repository: SyncthingRepository,
    private val core: SyncthingCore,
    private val savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * A saved step wins over any prefill, so after recreation the wizard never falls back to the
     * prefill's starting step; with no saved step, a prefillId of any value starts on Approve.
     */
    private val _state = MutableStateFlow(
        AddDeviceState(
            // A prefilled id lands on the Approve step; otherwise the wizard starts by
            // showing our code.
            step = savedStateHandle.get<String>(KEY_STEP)?.let { AddStep.valueOf(it) }
                ?: if (prefillId != null) AddStep.APPROVE else AddStep.SHOW_CODE,
            deviceIdInput = savedStateHandle[KEY_ID] ?: prefillId.orEmpty(),
            nameInput = savedStateHandle[KEY_NAME] ?: prefillName.orEmpty(),
            coreState = core.state.value,
        ),
    )
    val state: StateFlow<AddDeviceState> = _state.asStateFlow()

    /**
     * The channel has the default rendezvous capacity, so send suspends until a collector takes
     * the event; that is why every send below runs inside viewModelScope.launch.
     */
    private val _events = Channel<AddDeviceEvent>()
    val events: Flow<AddDeviceEvent> = _events.receiveAsFlow()

    /** Whether the user has typed a Device name (vs. relying on the auto-suggestion). */
    private var nameEdited = _state.value.nameInput.isNotBlank()

    /** Pending devices from the latest overview, used to suggest a name for an entered id. */
    private var pendingDevices: List<PendingDevice> = emptyList()

    init {
        viewModelScope.launch {
            // Mirrors every core state change into the UI state so the screen can offer starting
            // the core.
            core.state.collect { coreState ->
                _state.update { it.copy(coreState = coreState) }
            }
        }
        viewModelScope.launch {
            // filterNotNull skips emissions until an overview has loaded.
            repository.overview.filterNotNull().collect { overview ->
                pendingDevices = overview.pendingDevices
                // Each overview emission rebuilds the folder choices keeping the ticks already made,
                // and offers the pending device matching the parsed id, else the first pending one;
                // with none pending it keeps the previous incoming offer.
                _state.update { s ->
                    withSuggestedName(
                        s.copy(
                            myId = overview.myId.value,
                            folders = overview.folders.map { f -> FolderChoiceUi(f.id, f.label, s.folders.any { it.id == f.id && it.checked }) },
                            incoming = (overview.pendingDevices.firstOrNull { it.id == s.parsedId } ?: overview.pendingDevices.firstOrNull())
                                ?.let { IncomingDeviceUi(it.id.value, it.name) }
                                ?: s.incoming,
                        ),
                    )
                }
            }
        }
    }

    /**
     * Fills in [AddDeviceState.nameInput] with the name the peer announced for the id
     * just entered, unless the user typed one themselves ([nameEdited]).
     */
    private fun withSuggestedName(current: AddDeviceState): AddDeviceState {
        // Once the user has typed a non-blank name, suggestions never overwrite it.
        if (nameEdited) return current
        val suggested = current.parsedId?.let { id ->
            pendingDevices.firstOrNull { it.id == id }?.name?.trim()
        }
        // An empty suggestion or one equal to the current name returns the state unchanged.
        return if (suggested.isNullOrEmpty() || suggested == current.nameInput) {
            current
        } else {
            current.copy(nameInput = suggested)
        }
    }

    fun onAction(action: AddDeviceAction) {
        when (action) {
            AddDeviceAction.OnScanClick -> viewModelScope.launch { _events.send(AddDeviceEvent.LaunchScanner) }
            is AddDeviceAction.OnScanResult -> onScanned(action.text)
            // Manual entry goes straight to Approve, where the id is typed by hand.
            AddDeviceAction.OnManualClick -> goTo(AddStep.APPROVE)
            is AddDeviceAction.OnIdChange -> {
                // Persisted for recreation; showIdError is reset so validation messages hide again
                // while the user edits the id.
                savedStateHandle[KEY_ID] = action.value
                _state.update {
                    withSuggestedName(
                        it.copy(deviceIdInput = action.value, showIdError = false),
                    )
                }
            }
            is AddDeviceAction.OnNameChange -> {
                savedStateHandle[KEY_NAME] = action.value
                // Clearing the name to blank turns suggestions back on for the next id change.
                nameEdited = action.value.isNotBlank()
                _state.update { it.copy(nameInput = action.value) }
            }
            // Pre-fills Approve from the pending offer, then skips past the scanner.
            AddDeviceAction.OnUseIncoming -> {
                // Does nothing when no incoming offer is known.
                val incoming = _state.value.incoming ?: return
                // Routed through the id and name actions so both values are persisted; a blank
                // announced name leaves suggestions enabled.
                onAction(AddDeviceAction.OnIdChange(incoming.id))
                onAction(AddDeviceAction.OnNameChange(incoming.name))
                goTo(AddStep.APPROVE)
            }
            AddDeviceAction.OnConfirmDevice -> confirmDevice()
            is AddDeviceAction.OnToggleFolder -> _state.update { current ->
                current.copy(
                    folders = current.folders.map { if (it.id == action.id) it.copy(checked = !it.checked) else it },
                )
            }
            AddDeviceAction.OnFinish -> shareFolders()
            AddDeviceAction.OnSkipFolders -> viewModelScope.launch { _events.send(AddDeviceEvent.Done) }
            AddDeviceAction.OnStartCore -> core.start()
            // Back changes no state in this ViewModel.
            AddDeviceAction.OnBackClick -> Unit
        }
    }

    private fun onScanned(text: String?) {
        // A null result means the scanner returned nothing, so the current step and fields stay as
        // they are.
        if (text == null) return
        // A scanned code may be the canonical grouped id or just the raw 52 chars.
        val parsed = DeviceId.parse(text)
            ?: Regex("[A-Z2-7]{7}(-?[A-Z2-7]{7}){7}")
                .find(text.uppercase())
                ?.value
                ?.let(DeviceId::parse)
        // An unreadable code leaves the wizard on its current step with an error message.
        if (parsed == null) {
            _state.update { it.copy(error = UiText.Resource(Res.string.add_scan_invalid)) }
            return
        }
        // Going through OnIdChange persists the id and applies any name suggestion before the step
        // moves to Approve.
        onAction(AddDeviceAction.OnIdChange(parsed.value))
        goTo(AddStep.APPROVE)
    }

    private fun confirmDevice() {
        val current = _state.value
        val id = current.parsedId
        // An id that does not parse only turns on field errors; no repository call is made.
        if (id == null) {
            _state.update { it.copy(showIdError = true) }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(isSubmitting = true, error = null) }
            // An empty name falls back to the short id.
            val name = current.nameInput.trim().ifEmpty { id.short }
            // Only a successful add advances to Folders; a failure stays on Approve with the error
            // shown and submitting turned off.
            when (val result = repository.addDevice(id, name)) {
                is Result.Success -> {
                    _state.update { it.copy(isSubmitting = false) }
                    goTo(AddStep.FOLDERS)
                }
                is Result.Failure ->
                    _state.update { it.copy(isSubmitting = false, error = result.error.toUiText()) }
            }
        }
    }

    private fun shareFolders() {
        val current = _state.value
        // Nothing happens without a valid parsed id.
        val id = current.parsedId ?: return
        viewModelScope.launch {
            _state.update { it.copy(isSubmitting = true, error = null) }
            // The new device is appended to each folder's members from the current overview.
            val folders = repository.overview.value?.folders.orEmpty()
            // Folders are written one at a time and the loop stops at the first failure: with
            // three checked folders and the second failing, the first keeps the new device, the
            // third is never tried and Done is not sent.
            for (choice in current.folders.filter { it.checked }) {
                // A checked folder missing from the latest overview gets a member list containing
                // only the new device.
                val currentDevices = folders.firstOrNull { it.id == choice.id }?.deviceIds.orEmpty()
                when (
                    val result = repository.setFolderDevices(
                        choice.id,
                        currentDevices + id,
                    )
                ) {
                    is Result.Success -> Unit
                    is Result.Failure -> {
                        _state.update { it.copy(isSubmitting = false, error = result.error.toUiText()) }
                        return@launch
                    }
                }
            }
            // Sent only after every checked folder succeeded; with none checked it is sent at
            // once.
            _events.send(AddDeviceEvent.Done)
        }
    }

    private fun goTo(step: AddStep) {
        // The enum name is stored because the initial state restores it with AddStep.valueOf.
        savedStateHandle[KEY_STEP] = step.name
        // A fresh step starts without a stale error message.
        _state.update { it.copy(step = step, error = null) }
    }

    private companion object {
        /**
         * These keys are shared by the restore in the initial state and the writes in the action
         * handlers.
         */
        const val KEY_STEP = "step"
        const val KEY_ID = "deviceId"
        const val KEY_NAME = "name"
    }
}
