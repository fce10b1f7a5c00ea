/*
 * Runs a file browser that starts at root, keeping the raw directory listing, the selected paths
 * and the shared folder roots in private fields and rebuilding the UI entries from them in publish
 * whenever any of the three changes. The screen sends every input through onAction; one-off
 * requests such as share, sync and exit go out through the events channel. File operations run in
 * viewModelScope and hand their Result to finish, which updates the state and then reloads the
 * current directory through load. The current directory is kept in SavedStateHandle, so a
 * recreated instance reopens where the user left off.
 */
package com.zenbefen.meshsync.feature.files.presentation

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zenbefen.meshsync.core.domain.repository.SyncthingRepository
import com.zenbefen.meshsync.core.domain.util.DataError
import com.zenbefen.meshsync.core.domain.util.Result
import com.zenbefen.meshsync.core.presentation.formatBytes
import com.zenbefen.meshsync.core.presentation.toUiText
import com.zenbefen.meshsync.feature.files.domain.FileEntry
import com.zenbefen.meshsync.feature.files.domain.FileManager
import com.zenbefen.meshsync.feature.files.domain.parentOf

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FilesViewModel(
    private val root: String,
    private val repository: SyncthingRepository,
    private val files: FileManager,
    private val savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * The starting directory comes from the saved state when one was stored, otherwise root.
     */
    private val _state = MutableStateFlow(FilesState(root = root, directory = savedStateHandle[KEY_DIRECTORY] ?: root))
    val state: StateFlow<FilesState> = _state.asStateFlow()
    /**
     * A default Channel has no buffer, so send suspends until the screen collects; receiveAsFlow
     * delivers each event to only one collector.
     */
    private val _events = Channel<FilesEvent>()
    val events: Flow<FilesEvent> = _events.receiveAsFlow()

    /**
     * Holds the entries from the last successful list call; a failed load leaves it unchanged, so
     * the old entries stay on screen.
     */
    private var listing: List<FileEntry> = emptyList()
    private var selected: Set<String> = emptySet()
    /**
     * Stored without a trailing slash so it can be compared with entry paths trimmed the same way.
     */
    private var sharedPaths: Set<String> = emptySet()

    init {
        // Track which directories are shared folder roots so entries can be marked.
        viewModelScope.launch {
            repository.overview.collect { overview ->
                sharedPaths = overview?.folders.orEmpty().map { it.path.trimEnd('/') }.toSet()
                publish()
            }
        }
        // Runs alongside the overview collector, so entries may be published first without shared
        // marks and updated once the overview arrives.
        load(_state.value.directory)
    }

    fun onAction(action: FilesAction) {
        when (action) {
            FilesAction.OnBackClick -> goBack()
            is FilesAction.OnEntryClick -> {
                // A click on a path that is no longer in the listing, for example after a reload,
                // is ignored.
                val entry = listing.find { it.path == action.path } ?: return
                // While a selection is active, clicking a directory toggles it instead of opening it.
                if (entry.isDirectory && selected.isEmpty()) load(entry.path) else toggle(action.path)
            }
            is FilesAction.OnEntryLongClick -> toggle(action.path)
            FilesAction.OnClearSelection -> select(emptySet())
            FilesAction.OnCopy -> toClipboard(move = false)
            FilesAction.OnCut -> toClipboard(move = true)
            FilesAction.OnPaste -> paste()
            FilesAction.OnClearClipboard -> _state.update { it.copy(clipboard = null) }
            FilesAction.OnShare -> {
                val paths = _state.value.selection.map { it.path }
                if (_state.value.canShare) viewModelScope.launch { _events.send(FilesEvent.Share(paths)) }
            }
            FilesAction.OnSync -> {
                // singleOrNull gives null for both an empty and a multi-entry selection, so sync
                // needs exactly one selected entry.
                val folder = _state.value.selection.singleOrNull()
                if (_state.value.canSync && folder != null) {
                    viewModelScope.launch { _events.send(FilesEvent.Sync(folder.path)) }
                }
            }
            FilesAction.OnDeleteClick -> {
                val paths = _state.value.selection.map { it.path }
                if (paths.isNotEmpty()) _state.update { it.copy(dialog = FilesDialog.Delete(paths), error = null) }
            }
            FilesAction.OnRenameClick -> {
                val entry = _state.value.selection.singleOrNull() ?: return
                _state.update { it.copy(dialog = FilesDialog.Rename(entry.path, entry.name), error = null) }
            }
            FilesAction.OnNewFolderClick -> _state.update { it.copy(dialog = FilesDialog.NewFolder(""), error = null) }
            is FilesAction.OnDialogTextChange -> _state.update {
                it.copy(
                    dialog = when (val d = it.dialog) {
                        is FilesDialog.Rename -> d.copy(name = action.text)
                        is FilesDialog.NewFolder -> d.copy(name = action.text)
                        else -> d
                    },
                    error = null,
                )
            }
            FilesAction.OnConfirmDialog -> confirmDialog()
            FilesAction.OnDismissDialog -> _state.update { it.copy(dialog = null, error = null) }
            FilesAction.OnDismissError -> _state.update { it.copy(error = null) }
        }
    }

    // Back clears the selection first, then closes a dialog, then navigates up, and finally exits.
    private fun goBack() {
        val current = _state.value
        val parent = parentOf(current.directory)
        when {
            current.isSelecting -> select(emptySet())
            current.dialog != null -> _state.update { it.copy(dialog = null, error = null) }
            // Exits when parentOf has no parent to give, even if the directory is not marked as
            // root.
            current.atRoot || parent == null -> viewModelScope.launch { _events.send(FilesEvent.Exit) }
            else -> load(parent)
        }
    }

    /**
     * When preserveError is true, the error that finish just set stays visible during and after
     * the reload; otherwise any old error is cleared when loading starts.
     */
    private fun load(directory: String, preserveError: Boolean = false) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = if (preserveError) it.error else null) }
            when (val result = files.list(directory)) {
                is Result.Success -> {
                    listing = result.data
                    // Every successful load, including a reload of the same directory, drops the
                    // selection.
                    selected = emptySet()
                    // The directory is saved only once listing it has succeeded, so a failed
                    // navigation does not replace the restored location.
                    savedStateHandle[KEY_DIRECTORY] = directory
                    _state.update { it.copy(directory = directory, isLoading = false) }
                    publish()
                }
                is Result.Failure -> _state.update { it.copy(isLoading = false, error = result.error.toUiText()) }
            }
        }
    }

    private fun reload(preserveError: Boolean = false) {
        load(_state.value.directory, preserveError)
    }

    private fun toggle(path: String) {
        // For example, with {a, b} selected, toggling b gives {a} and toggling c gives {a, b, c}.
        select(if (path in selected) selected - path else selected + path)
    }

    private fun select(paths: Set<String>) {
        selected = paths
        publish()
    }

    private fun toClipboard(move: Boolean) {
        val paths = _state.value.selection.map { it.path }
        if (paths.isEmpty()) return
        // Copy and cut end selection mode, so the clipboard holds the only record of the chosen
        // paths.
        selected = emptySet()
        _state.update { it.copy(clipboard = FileClipboard(paths, move), error = null) }
        publish()
    }

    private fun paste() {
        val clip = _state.value.clipboard ?: return
        // Paste targets the directory shown when the action arrives, not the one the paths came
        // from.
        val target = _state.value.directory
        viewModelScope.launch {
            val result = files.paste(clip.paths, target, clip.move)
            // A successful move empties the clipboard; a copy keeps it so the same paths can be
            // pasted again somewhere else.
            finish(result) { if (clip.move) it.copy(clipboard = null) else it }
        }
    }

    private fun confirmDialog() {
        val dialog = _state.value.dialog ?: return
        when (dialog) {
            is FilesDialog.Delete -> viewModelScope.launch {
                finish(files.delete(dialog.paths)) { it.copy(dialog = null) }
            }
            is FilesDialog.Rename -> viewModelScope.launch {
                finish(files.rename(dialog.path, dialog.name)) { it.copy(dialog = null) }
            }
            is FilesDialog.NewFolder -> viewModelScope.launch {
                // The folder is created in the directory current when the user confirms.
                finish(files.createDirectory(_state.value.directory, dialog.name)) { it.copy(dialog = null) }
            }
        }
    }

    /**
     * On success, clears the selection, applies onSuccess and reloads. On failure the dialog stays
     * open with the error shown, and the listing still reloads, so any change made before the
     * failure becomes visible.
     */
    private fun finish(
        result: Result<Unit, DataError.Local>,
        onSuccess: (FilesState) -> FilesState,
    ) {
        when (result) {
            is Result.Success -> {
                selected = emptySet()
                _state.update(onSuccess)
                reload()
            }
            is Result.Failure -> {
                _state.update { it.copy(error = result.error.toUiText()) }
                reload(preserveError = true)
            }
        }
    }

    private fun publish() {
        // A directory gets an empty size; a file shows its size through formatBytes.
        _state.update { current ->
            current.copy(
                entries = listing.map { entry ->
                    FileEntryUi(
                        path = entry.path,
                        name = entry.name,
                        isDirectory = entry.isDirectory,
                        isShared = entry.isDirectory && entry.path.trimEnd('/') in sharedPaths,
                        size = if (entry.isDirectory) "" else formatBytes(entry.sizeBytes),
                        selected = entry.path in selected,
                    )
                },
            )
        }
    }

    private companion object {
        /**
         * Key under which the current directory is kept in SavedStateHandle.
         */
        const val KEY_DIRECTORY = "directory"
    }
}
