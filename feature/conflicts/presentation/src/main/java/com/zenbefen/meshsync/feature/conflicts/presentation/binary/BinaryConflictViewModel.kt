/*
 * Drives a screen that resolves a conflict over a non-text file by keeping one version, the other,
 * or both. On creation it looks up the conflict, rescanning once if it is missing. It then reads
 * the localized copy suffix, decodes image previews in parallel and publishes everything into a
 * single state flow. The user's pick is written to SavedStateHandle and read back when the first
 * state is built. Confirming maps the on-screen card order back to current/copy sides, calls the
 * repository, and turns the outcome into a done message or an error.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.binary

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenbefen.meshsync.core.domain.util.Result
import com.zenbefen.meshsync.core.domain.util.getOrNull
import com.zenbefen.meshsync.core.presentation.UiText
import com.zenbefen.meshsync.core.presentation.toUiText
import com.zenbefen.meshsync.feature.conflicts.domain.BinaryChoice
import com.zenbefen.meshsync.feature.conflicts.domain.ConflictRepository
import com.zenbefen.meshsync.feature.conflicts.domain.model.Conflict
import com.zenbefen.meshsync.feature.conflicts.domain.model.ConflictKind
import com.zenbefen.meshsync.feature.conflicts.domain.model.ConflictVersion
import com.zenbefen.meshsync.feature.conflicts.domain.model.VersionSide
import com.zenbefen.meshsync.feature.conflicts.presentation.common.orderedVersions
import com.zenbefen.meshsync.feature.conflicts.presentation.common.toUi
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.Res
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.binary_copy_suffix
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.binary_done_both
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.binary_done_mine
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.binary_done_one
import com.zenbefen.meshsync.feature.conflicts.presentation.text.ResolverPhase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.jetbrains.compose.resources.getString

/**
 * Binary conflicts — keep one version, keep the other, or KEEP BOTH. Image previews are null
 * when the bytes of a version can't be loaded. The chosen pick survives process death via
 * SavedStateHandle. The copy-name suffix comes from the Compose Resources pipeline, resolved
 * asynchronously on load.
 */
class BinaryConflictViewModel(
    private val conflictId: String,
    private val repository: ConflictRepository,
    private val savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * The saved pick is stored as an enum name and turned back into BinaryPick with valueOf; when
     * nothing is saved it stays null, and confirm does nothing until the user picks.
     */
    private val _state = MutableStateFlow(
        BinaryConflictState(pick = savedStateHandle.get<String>(KEY_PICK)?.let { BinaryPick.valueOf(it) }),
    )
    val state = _state.asStateFlow()

    /**
     * Set only once load finds the conflict; confirm returns early while it is null, so confirming
     * before loading finishes has no effect.
     */
    private var conflict: Conflict? = null
    /**
     * Filled during load and reused by confirm, so the suffix passed to resolveBinary is the same
     * one shown in keepBothName.
     */
    private var copySuffix: String = ""

    init {
        load()
    }

    private fun load() = viewModelScope.launch {
        // A miss triggers one rescan and a second lookup; if that still finds nothing, the phase
        // becomes NOT_FOUND and no other fields are filled.
        val found = repository.find(conflictId) ?: run {
            repository.rescan()
            repository.find(conflictId)
        }
        if (found == null) {
            _state.update { it.copy(phase = ResolverPhase.NOT_FOUND) }
            return@launch
        }
        conflict = found

        copySuffix = getString(Res.string.binary_copy_suffix)

        // The versions come in display order (first card, then second); confirm calls
        // orderedVersions again to map picks back to sides.
        val (firstVersion, secondVersion) = found.orderedVersions()
        val isImage = found.kind == ConflictKind.IMAGE
        // Decode both previews in parallel.
        val (firstPreview, secondPreview) = if (isImage) {
            val a = async { preview(found, firstVersion) }
            val b = async { preview(found, secondVersion) }
            // Non-image conflicts never load bytes, and both previews stay null.
            a.await() to b.await()
        } else null to null
        // For example, "photo.jpg" splits into "photo" and ".jpg", while ".bashrc" and "README"
        // keep the whole name as the base with an empty extension.
        val (base, ext) = found.fileName.let { name ->
            val dot = name.lastIndexOf('.')
            // A leading dot (or none) means there is no extension to keep.
            if (dot <= 0) name to "" else name.substring(0, dot) to name.substring(dot)
        }

        // keepBothName puts the suffix before the extension, giving "photo (S).jpg" for a suffix S.
        _state.update {
            it.copy(
                phase = ResolverPhase.READY,
                fileName = found.fileName,
                folderLabel = found.folderLabel,
                isImage = isImage,
                first = BinaryVersionUi(firstVersion.toUi(), firstPreview),
                second = BinaryVersionUi(secondVersion.toUi(), secondPreview),
                keepBothName = "$base ($copySuffix)$ext",
            )
        }
    }

    /**
     * When loadBytes fails, getOrNull yields null and the card shows no preview instead of an
     * error; decoding is limited by PREVIEW_MAX_SIDE.
     */
    private suspend fun preview(conflict: Conflict, version: ConflictVersion): ImagePreview? =
        // The file read happens in loadBytes; decoding the bytes runs off the main thread.
        repository.loadBytes(conflict, version.side).getOrNull()?.let { bytes ->
            withContext(Dispatchers.Default) { decodeImagePreview(bytes, PREVIEW_MAX_SIDE) }
        }

    fun onAction(action: BinaryConflictAction) {
        when (action) {
            is BinaryConflictAction.OnPick -> {
                // The enum name is saved so the initial state can restore it; the update also
                // clears any earlier confirm error.
                savedStateHandle[KEY_PICK] = action.pick.name
                _state.update { it.copy(pick = action.pick, error = null) }
            }
            BinaryConflictAction.OnConfirm -> confirm()
            // Nothing in this class changes state on back.
            BinaryConflictAction.OnBackClick -> Unit
        }
    }

    private fun confirm() {
        val target = conflict ?: return
        val current = _state.value
        val pick = current.pick ?: return
        // Besides a loaded conflict and a pick, the state's own canConfirm check must pass.
        if (!current.canConfirm) return
        val firstVersion = target.orderedVersions().first
        // Example: if the first ordered version is the COPY side, FIRST becomes KEEP_COPY and
        // SECOND becomes KEEP_CURRENT.
        val choice = when (pick) {
            // Map the card order back to the current/copy sides of the conflict.
            BinaryPick.FIRST -> if (firstVersion.side == VersionSide.CURRENT) BinaryChoice.KEEP_CURRENT else BinaryChoice.KEEP_COPY
            BinaryPick.SECOND -> if (firstVersion.side == VersionSide.CURRENT) BinaryChoice.KEEP_COPY else BinaryChoice.KEEP_CURRENT
            BinaryPick.BOTH -> BinaryChoice.KEEP_BOTH
        }
        viewModelScope.launch {
            _state.update { it.copy(isSaving = true, error = null) }
            // On failure, isSaving resets and the error is shown while the pick stays, so the user can
            // confirm again.
            when (val result = repository.resolveBinary(target, choice, copySuffix)) {
                is Result.Failure -> _state.update { it.copy(isSaving = false, error = result.error.toUiText()) }
                is Result.Success -> _state.update {
                    // For BOTH the first card is read, but it is not used, because the BOTH branch
                    // of the message comes first.
                    val kept = if (pick == BinaryPick.SECOND) it.second else it.first
                    val message = when {
                        pick == BinaryPick.BOTH ->
                            UiText.Resource(Res.string.binary_done_both, target.fileName, result.data)
                        // Keeping a local version gives the "mine" message; otherwise the message
                        // names the kept version's author, or an empty string when there is none.
                        kept?.version?.isLocal == true ->
                            UiText.Resource(Res.string.binary_done_mine)
                        else -> UiText.Resource(Res.string.binary_done_one, kept?.version?.author ?: UiText.DynamicString(""))
                    }
                    it.copy(phase = ResolverPhase.DONE, isSaving = false, doneMessage = message)
                }
            }
        }
    }

    private companion object {
        /**
         * Longest side passed to the preview decoder.
         */
        const val PREVIEW_MAX_SIDE = 720
        const val KEY_PICK = "pick"
    }
}
