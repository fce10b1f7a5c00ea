/*
 * Runs the share target: it follows the items waiting in the IncomingShareInbox and the core's
 * folders, and on a folder click copies the waiting items into that folder's path. Once they are
 * saved it takes them out of the inbox and shows how many were saved; Cancel drops them. Leaving
 * the screen goes out through the events channel.
 */
package com.zenbefen.meshsync.feature.files.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zenbefen.meshsync.core.domain.repository.SyncthingRepository
import com.zenbefen.meshsync.core.domain.util.Result
import com.zenbefen.meshsync.core.presentation.toUiText
import com.zenbefen.meshsync.feature.files.domain.FileManager
import com.zenbefen.meshsync.feature.files.domain.IncomingShareInbox

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ShareTargetViewModel(
    private val inbox: IncomingShareInbox,
    private val repository: SyncthingRepository,
    private val files: FileManager,
) : ViewModel() {

    /**
     * itemCount is seeded from the inbox's current value, so state is correct before the collector
     * below runs; a null pending list counts as 0.
     */
    private val _state = MutableStateFlow(ShareTargetState(itemCount = inbox.pending.value?.size ?: 0))
    val state: StateFlow<ShareTargetState> = _state.asStateFlow()

    /**
     * A default Channel has no buffer, so send suspends until a collector receives. With
     * receiveAsFlow each event reaches only one collector.
     */
    private val _events = Channel<ShareTargetEvent>()
    val events: Flow<ShareTargetEvent> = _events.receiveAsFlow()

    init {
        viewModelScope.launch {
            // Null pending, as after take or clear, maps to 0.
            inbox.pending.collect { items -> _state.update { it.copy(itemCount = items?.size ?: 0) } }
        }
        viewModelScope.launch {
            repository.overview.collect { overview ->
                val folders = overview?.folders.orEmpty().map { ShareFolderUi(it.id, it.label, it.path, it.paused) }
                _state.update { it.copy(folders = folders) }
            }
        }
    }

    fun onAction(action: ShareTargetAction) {
        when (action) {
            is ShareTargetAction.OnFolderClick -> save(action.folderId)
            ShareTargetAction.OnCancel -> {
                // The inbox is cleared before leaving, so cancelled items do not reappear on the
                // next share.
                inbox.clear()
                exit()
            }
            ShareTargetAction.OnDismissError -> _state.update { it.copy(error = null) }
            ShareTargetAction.OnDone -> exit()
        }
    }

    private fun save(folderId: String) {
        // An unknown folder id or an empty inbox returns without touching state, so isImporting is
        // not set.
        val folder = _state.value.folders.find { it.id == folderId } ?: return
        val items = inbox.pending.value ?: return
        // isImporting is set and any old error cleared before the coroutine starts, so the UI
        // shows progress at once.
        _state.update { it.copy(isImporting = true, error = null) }
        viewModelScope.launch {
            // move false copies, so the shared source files stay where they were.
            when (val result = files.paste(items, folder.path, move = false)) {
                is Result.Success -> {
                    // Items leave the inbox only on success. On failure they stay pending, so
                    // another folder can be tried.
                    inbox.take()
                    // The count comes from the snapshot taken before the copy: two items into Docs
                    // give ShareDone(2, "Docs").
                    _state.update { it.copy(isImporting = false, done = ShareDone(items.size, folder.label)) }
                }
                is Result.Failure -> _state.update { it.copy(isImporting = false, error = result.error.toUiText()) }
            }
        }
    }

    private fun exit() {
        // Sending happens in a coroutine because send can suspend and onAction is not a suspend
        // function.
        viewModelScope.launch { _events.send(ShareTargetEvent.Exit) }
    }
}
