/*
 * Backs the add-folder form by merging three inputs into one state flow: values restored from the
 * saved-state handle, an optional folder offer, and an optional starting path. Live updates from
 * the core and a one-time device list from the repository are also folded into that flow. User
 * actions change label, path and device choices, and label, path and the edited flag are written
 * back to the handle so they survive being recreated. Saving makes one repository call; success
 * goes out as a one-shot event, and failure comes back as an error in state.
 */
package com.zenbefen.meshsync.feature.folders.presentation.add

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenbefen.meshsync.core.domain.model.DeviceId
import com.zenbefen.meshsync.core.domain.model.FolderType
import com.zenbefen.meshsync.core.domain.repository.SyncthingCore
import com.zenbefen.meshsync.core.domain.repository.SyncthingRepository
import com.zenbefen.meshsync.core.domain.util.Result
import com.zenbefen.meshsync.core.presentation.toUiText
import kotlin.random.Random
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Drives the Add-folder screen.
 *
 * Path handling: until the user edits or picks a path (or one is given up front), the
 * path follows the name, resolved against [defaultRoot]. A given, edited or picked path
 * is kept. The path, followed or kept, is remembered in the [SavedStateHandle].
 */
class AddFolderViewModel(
    private val offer: FolderOffer?,
    initialPath: String?,
    private val defaultRoot: String,
    private val repository: SyncthingRepository,
    private val core: SyncthingCore,
    private val savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * Each field takes the first non-null of saved value, offer, then initial path. For example,
     * with nothing saved, an offer labelled "Photos" and no initial path, label is "Photos" and
     * path is "<defaultRoot>/Photos". isOffer is true only when an offer exists, and nothing
     * in this class changes it later.
     */
    private val _state = MutableStateFlow(
        AddFolderState(
            label = savedStateHandle[KEY_LABEL]
                ?: offer?.label
                ?: initialPath?.folderNameOf()
                ?: "",
            path = savedStateHandle[KEY_PATH]
                ?: initialPath
                ?: offer?.label?.suggestedPath()
                ?: "",
            isOffer = offer != null,
            coreState = core.state.value,
        )
    )
    val state = _state.asStateFlow()

    /**
     * A default Channel has no buffer, so send in save suspends until the screen collects, and
     * each event reaches one collector once.
     */
    private val _events = Channel<AddFolderEvent>()
    val events = _events.receiveAsFlow()

    /**
     * Defaults to true when an initial path was passed, so label edits never overwrite a path the
     * caller supplied.
     */
    private var pathEdited = savedStateHandle[KEY_PATH_EDITED] ?: (initialPath != null)

    init {
        viewModelScope.launch {
            // The state is seeded from core.state.value at construction, so the screen sees a core
            // state before this collector first runs.
            core.state.collect { c -> _state.update { it.copy(coreState = c) } }
        }
        // Offer the known devices as "share with" choices, preselecting the
        // device that made the offer.
        viewModelScope.launch {
            // Only the first non-null overview is used, so devices added later don't appear.
            // Checkbox choices are kept in memory only, not in the saved-state handle.
            val overview = repository.overview.filterNotNull().first()
            val offeringDeviceId = offer?.deviceId
            _state.update {
                it.copy(
                    devices = overview.devices.map { device ->
                        DeviceChoiceUi(
                            id = device.id.value,
                            name = device.name,
                            checked = device.id.value == offeringDeviceId,
                        )
                    }
                )
            }
        }
    }

    fun onAction(action: AddFolderAction) {
        when (action) {
            is AddFolderAction.OnLabelChange -> {
                savedStateHandle[KEY_LABEL] = action.value
                // Editing the label clears any error and recomputes the path unless pathEdited is
                // set. For example, label "My:Docs" with defaultRoot "/sdcard/" gives
                // "/sdcard/My_Docs".
                _state.update {
                    it.copy(
                        label = action.value,
                        path = if (pathEdited) it.path else action.value.suggestedPath(),
                        error = null,
                    )
                }
                // A path that follows the label is remembered too, so a restore brings it back.
                if (!pathEdited) savedStateHandle[KEY_PATH] = _state.value.path
            }
            is AddFolderAction.OnPathChange -> {
                // The flag is set in both the field and the handle, so auto-following stays off
                // after the view model is restored.
                pathEdited = true
                savedStateHandle[KEY_PATH_EDITED] = true
                savedStateHandle[KEY_PATH] = action.value
                _state.update { it.copy(path = action.value, error = null) }
            }
            // Handled by the screen.
            is AddFolderAction.OnChooseFolder -> Unit
            // A folder was picked: use its path, and fill the name from it if the name
            // is still blank.
            is AddFolderAction.OnFolderPicked -> {
                pathEdited = true
                savedStateHandle[KEY_PATH_EDITED] = true
                savedStateHandle[KEY_PATH] = action.path
                // A label the user already typed is kept. With a blank label, picking
                // "/storage/Music/" fills it with "Music", because folderNameOf drops trailing
                // slashes first.
                val name = if (_state.value.label.isBlank()) action.path.folderNameOf() else _state.value.label
                savedStateHandle[KEY_LABEL] = name
                _state.update { it.copy(label = name, path = action.path, error = null) }
            }
            is AddFolderAction.OnToggleDevice -> _state.update { s ->
                s.copy(devices = s.devices.map { if (it.id == action.id) it.copy(checked = !it.checked) else it })
            }
            AddFolderAction.OnStartCore -> core.start()
            // Back navigation is left to the screen.
            AddFolderAction.OnBackClick -> Unit
            AddFolderAction.OnSave -> save()
        }
    }

    private fun save() {
        // The snapshot is taken before launching, so the save uses the values present at the
        // moment of the tap.
        val current = _state.value
        if (!current.canSave) return
        viewModelScope.launch {
            _state.update { it.copy(isSaving = true, error = null) }
            val result = repository.addFolder(
                // Reuse the offer's folder ID so we accept rather than create.
                id = offer?.folderId ?: newFolderId(),
                label = current.label.trim(),
                path = current.path.trim(),
                type = FolderType.SEND_RECEIVE,
                devices = current.devices.filter { it.checked }.map { DeviceId(it.id) },
            )
            // On success isSaving is left true and only the Saved event is sent. On failure the
            // flag is reset so the form can be used again.
            when (result) {
                is Result.Success -> _events.send(AddFolderEvent.Saved)
                is Result.Failure -> _state.update {
                    it.copy(isSaving = false, error = result.error.toUiText())
                }
            }
        }
    }

    /** The last segment of a path, used as a default folder name. */
    private fun String.folderNameOf(): String = trimEnd('/').substringAfterLast('/')

    /** `<defaultRoot>/<label>`, swapping characters that are unsafe in a folder name. */
    private fun String.suggestedPath(): String {
        // Backslash, slash, colon, asterisk, question mark, double quote, angle brackets and pipe
        // each become an underscore.
        val safe = trim().replace(Regex("[\\\\/:*?\"<>|]"), "_")
        // A blank or whitespace-only label gives an empty path rather than the bare root.
        if (safe.isEmpty()) return ""
        return "${defaultRoot.trimEnd('/')}/$safe"
    }

    /** Random folder ID of the form `xxxxx-xxxxx`. */
    private fun newFolderId(): String {
        val chars = "abcdefghijklmnopqrstuvwxyz0123456789"
        // Each part picks five symbols from the 36-character set, giving 36^5 (about 60 million)
        // possible values per part.
        fun part() = (1..5).map { chars[Random.nextInt(chars.length)] }.joinToString("")
        return "${part()}-${part()}"
    }

    /**
     * The handle keys are shared by the initial state, the path flag and onAction, so a renamed
     * key loses the restored value.
     */
    private companion object {
        const val KEY_LABEL = "label"
        const val KEY_PATH = "path"
        const val KEY_PATH_EDITED = "pathEdited"
    }
}
