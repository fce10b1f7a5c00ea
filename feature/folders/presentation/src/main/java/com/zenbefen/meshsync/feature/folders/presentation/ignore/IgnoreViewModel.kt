/*
 * Manages the editing of one folder's ignore patterns: it loads them from the repository, keeps
 * the editable text and the last saved text in one state flow, and writes them back on save. Every
 * edit ends in setText, whether it adds, removes or toggles a rule or replaces the raw text.
 * setText also copies the text into the saved state handle, so an unsaved draft survives process
 * death and is restored on the next load. One-time outcomes go out through a channel, not through
 * the state.
 */
package com.zenbefen.meshsync.feature.folders.presentation.ignore

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zenbefen.meshsync.core.domain.model.IgnoreRules
import com.zenbefen.meshsync.core.domain.repository.SyncthingRepository
import com.zenbefen.meshsync.core.domain.util.Result
import com.zenbefen.meshsync.core.presentation.UiText
import com.zenbefen.meshsync.core.presentation.toUiText
import com.zenbefen.meshsync.feature.folders.presentation.resources.Res
import com.zenbefen.meshsync.feature.folders.presentation.resources.ignore_error_empty

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class IgnoreViewModel(
    private val folderId: String,
    private val repository: SyncthingRepository,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * The advanced flag and the input field are restored from the handle here, but text is
     * restored only when a load succeeds.
     */
    private val _state = MutableStateFlow(
        IgnoreState(
            folderLabel = initialLabel(),
            advanced = savedStateHandle[KEY_ADVANCED] ?: false,
            input = savedStateHandle[KEY_INPUT] ?: ""
        )
    )
    val state = _state.asStateFlow()

    /**
     * A channel rather than a state field, so each Saved event reaches a single collector and is
     * not replayed to later collectors.
     */
    private val _events = Channel<IgnoreEvent>()
    val events = _events.receiveAsFlow()

    init {
        load()
    }

    /** Takes the folder's label from the cached overview so the header doesn't wait for the load;
     * falls back to the folder id. */
    private fun initialLabel(): String =
        repository.overview.value?.folders?.firstOrNull { it.id == folderId }?.label ?: folderId

    fun onAction(action: IgnoreAction) {
        when (action) {
            IgnoreAction.OnRetry -> load()
            is IgnoreAction.OnAdvancedChange -> {
                savedStateHandle[KEY_ADVANCED] = action.advanced
                _state.update { it.copy(advanced = action.advanced) }
            }
            is IgnoreAction.OnInputChange -> {
                savedStateHandle[KEY_INPUT] = action.value
                _state.update { it.copy(input = action.value, inputError = null) }
            }
            IgnoreAction.OnAddClick -> add()
            is IgnoreAction.OnRemove -> edit { IgnoreRules.remove(it, action.line) }
            is IgnoreAction.OnTogglePreset -> edit { IgnoreRules.toggle(it, action.preset) }
            is IgnoreAction.OnTextChange -> setText(action.value)
            IgnoreAction.OnSave -> save()
            // Back needs no change to this state.
            IgnoreAction.OnBackClick -> Unit
        }
    }

    private fun load() {
        // LOADING is set before the launch, so a retry shows the loading phase at once.
        _state.update { it.copy(phase = IgnorePhase.LOADING) }
        viewModelScope.launch {
            when (val result = repository.ignorePatterns(folderId)) {
                is Result.Success -> {
                    val saved = IgnoreRules.toText(result.data)
                    // A stored draft wins over the loaded text, while savedText always holds the
                    // repository's version, so the two can differ after a restore.
                    val text = savedStateHandle.get<String>(KEY_TEXT) ?: saved
                    _state.update {
                        it.copy(phase = IgnorePhase.READY, text = text, savedText = saved, error = null)
                    }
                }
                is Result.Failure -> _state.update {
                    it.copy(phase = IgnorePhase.LOAD_ERROR, error = result.error.toUiText())
                }
            }
        }
    }

    private fun add() {
        // A null from normalize keeps the typed input and shows the empty-input error instead of
        // adding a rule.
        val line = IgnoreRules.normalize(_state.value.input)
        if (line == null) {
            _state.update {
                it.copy(inputError = UiText.Resource(Res.string.ignore_error_empty))
            }
            return
        }
        // The input is cleared in the handle as well as the state, so a restored screen does not
        // bring back a line that was already added.
        savedStateHandle[KEY_INPUT] = ""
        _state.update { it.copy(input = "", inputError = null) }
        edit { IgnoreRules.add(it, line) }
    }

    /** Applies [change] to the current rules and writes the result back as the text. */
    private fun edit(change: (List<String>) -> List<String>) {
        setText(IgnoreRules.toText(change(_state.value.lines)))
    }

    private fun setText(text: String) {
        savedStateHandle[KEY_TEXT] = text
        _state.update { it.copy(text = text) }
    }

    private fun save() {
        val current = _state.value
        // Skips the save while loading, when nothing changed, or while a save is already running.
        if (current.phase != IgnorePhase.READY || !current.isDirty || current.isSaving) return
        viewModelScope.launch {
            _state.update { it.copy(isSaving = true, error = null) }
            // Sends the snapshot taken before the launch, so savedText becomes that text. Edits
            // made while the save is running stay unsaved.
            when (val result = repository.setIgnorePatterns(folderId, current.lines)) {
                is Result.Success -> {
                    // Drops the draft so that the next load shows the repository's text, unless
                    // edits made during the save changed it.
                    if (savedStateHandle.get<String>(KEY_TEXT) == current.text) savedStateHandle.remove<String>(KEY_TEXT)
                    _state.update { it.copy(savedText = current.text, isSaving = false) }
                    _events.send(IgnoreEvent.Saved)
                }
                is Result.Failure -> _state.update {
                    // A save failure reuses error but leaves the phase READY, so the editor
                    // and its text stay in place.
                    it.copy(isSaving = false, error = result.error.toUiText())
                }
            }
        }
    }

    /**
     * Keys under which the draft text, the advanced flag and the input field are kept in the saved
     * state handle.
     */
    private companion object {
        const val KEY_TEXT = "text"
        const val KEY_ADVANCED = "advanced"
        const val KEY_INPUT = "input"
    }
}
