/*
 * Builds the folder list screen's state by combining the core's run state, the repository's sync
 * overview, per-folder conflict counts and the detail sheet's load state into one StateFlow. Each
 * folder becomes a FolderUi with a status badge, progress and sharing label. User actions either
 * change the detail sheet or start repository and core calls. Opening a sheet starts an
 * asynchronous error load whose result is written back only if the same folder's sheet is still
 * open.
 */
package com.zenbefen.meshsync.feature.folders.presentation.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenbefen.meshsync.core.designsystem.components.Tone
import com.zenbefen.meshsync.core.domain.model.DeviceId
import com.zenbefen.meshsync.core.domain.model.DeviceStatus
import com.zenbefen.meshsync.core.domain.model.Folder
import com.zenbefen.meshsync.core.domain.model.FolderState
import com.zenbefen.meshsync.core.domain.model.SyncOverview
import com.zenbefen.meshsync.core.domain.repository.ConflictSummary
import com.zenbefen.meshsync.core.domain.repository.SyncthingCore
import com.zenbefen.meshsync.core.domain.repository.SyncthingRepository
import com.zenbefen.meshsync.core.domain.util.Result
import com.zenbefen.meshsync.core.presentation.UiText
import com.zenbefen.meshsync.core.presentation.formatBytes
import com.zenbefen.meshsync.core.presentation.formatPercent
import com.zenbefen.meshsync.core.presentation.initialOf
import com.zenbefen.meshsync.core.presentation.toUiText
import com.zenbefen.meshsync.feature.folders.presentation.resources.Res
import com.zenbefen.meshsync.feature.folders.presentation.resources.folders_device_offline
import com.zenbefen.meshsync.feature.folders.presentation.resources.folders_devices_offline
import com.zenbefen.meshsync.feature.folders.presentation.resources.folders_not_shared
import com.zenbefen.meshsync.feature.folders.presentation.resources.folders_with_devices
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FolderListViewModel(
    private val repository: SyncthingRepository,
    private val core: SyncthingCore,
    conflicts: ConflictSummary,
) : ViewModel() {

    /** Transient detail-sheet load state; null = sheet closed. */
    private data class DetailLoad(
        val folderId: String,
        val isLoading: Boolean = true,
        val errors: List<FolderErrorUi> = emptyList(),
        val truncated: Boolean = false,
        val failure: UiText? = null,
    )

    /**
     * Null means no sheet is open. loadErrors sets it and OnDismissDetail clears it. Because it is
     * a combine source, every change re-emits the whole state.
     */
    private val detail = MutableStateFlow<DetailLoad?>(null)

    /**
     * Recomputed whenever any of the four sources emits. WhileSubscribed(5_000) keeps the upstream
     * flows collected for five seconds after the last collector leaves. Until the first combine,
     * collectors see a default FolderListState().
     */
    val state: StateFlow<FolderListState> = combine(
        core.state,
        repository.overview,
        conflicts.countsByFolder,
        detail,
    ) { coreState, overview, counts, load ->
        if (overview == null) {
            // With no overview yet, only coreState is carried over and every other field keeps
            // FolderListState's defaults.
            return@combine FolderListState(coreState = coreState)
        }
        /**
         * Folders are sorted case-insensitively by label, so "beta" and "Alpha" become Alpha,
         * beta. A folder with no entry in counts gets a conflict count of 0.
         */
        val folders = overview.folders.sortedBy { it.label.lowercase() }.map { folder ->
            toUi(folder, overview, counts[folder.id] ?: 0)
        }
        /**
         * The sheet appears only while its folder is still in the list. If the folder disappears
         * from the overview, detail becomes null even though the load state stays set.
         */
        val detailUi = load?.let { current ->
            folders.find { it.id == current.folderId }?.let { folderUi ->
                FolderDetailUi(
                    folder = folderUi,
                    isLoadingErrors = current.isLoading,
                    errors = current.errors,
                    errorsTruncated = current.truncated,
                    loadError = current.failure,
                )
            }
        }
        /**
         * Pending and declined offers map to the same FolderOfferUi shape, so the screen can
         * render both lists alike.
         */
        val offers = overview.pendingFolders.map {
            FolderOfferUi(
                folderId = it.folderId,
                label = it.label,
                deviceId = it.offeredBy.value,
                deviceName = it.offeredByName,
            )
        }
        val declined = overview.declinedFolders.map {
            FolderOfferUi(
                folderId = it.folderId,
                label = it.label,
                deviceId = it.offeredBy.value,
                deviceName = it.offeredByName,
            )
        }
        FolderListState(
            coreState = coreState,
            isLoaded = true,
            folders = folders,
            offers = offers,
            declinedOffers = declined,
            detail = detailUi,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), FolderListState())

    fun onAction(action: FolderListAction) {
        when (action) {
            is FolderListAction.OnFolderClick -> loadErrors(action.id)
            // Reloads the open sheet's folder and does nothing when no sheet is open.
            FolderListAction.OnRefreshDetail -> detail.value?.let { loadErrors(it.folderId) }
            // A load still in flight is then dropped by the folder check in loadErrors.
            FolderListAction.OnDismissDetail -> detail.value = null
            is FolderListAction.OnDismissOffer -> viewModelScope.launch {
                repository.declineFolderOffer(
                    action.offer.folderId,
                    action.offer.label,
                    DeviceId(action.offer.deviceId),
                )
            }
            is FolderListAction.OnAcceptDeclinedOffer -> viewModelScope.launch {
                repository.restoreDeclinedFolder(action.offer.folderId, DeviceId(action.offer.deviceId))
            }
            FolderListAction.OnStartCore -> core.start()
            // Navigation is left to the screen.
            else -> Unit
        }
    }

    /**
     * A failure surfaces as [UiText] on the open sheet without disturbing the
     * list. [detail] is only updated if this folder's sheet is still the open
     * one, so a slow response landing after the sheet was dismissed doesn't
     * resurrect stale state.
     */
    private fun loadErrors(folderId: String) {
        // Set synchronously so the sheet opens at once in a loading state with no leftover errors.
        // This also marks the folder as the current one for the check below.
        detail.value = DetailLoad(folderId = folderId)
        viewModelScope.launch {
            // On success, errors are sorted by lowercased path. truncated is true at 100 or more
            // entries, so 100 gives true and 99 gives false.
            val result = when (val r = repository.folderErrors(folderId)) {
                is Result.Success -> DetailLoad(
                    folderId = folderId,
                    isLoading = false,
                    errors = r.data.sortedBy { it.path.lowercase() }
                        .map { FolderErrorUi(path = it.path, message = it.message) },
                    truncated = r.data.size >= SyncthingRepository.FOLDER_ERRORS_LIMIT,
                )
                is Result.Failure -> DetailLoad(
                    folderId = folderId,
                    isLoading = false,
                    failure = r.error.toUiText(),
                )
            }
            // The result is kept only if the open sheet still shows this folder. If folder B was
            // opened while A was loading, A's result is discarded. Two loads for the same folder
            // both pass this check, and the one that finishes last wins.
            detail.update { current -> if (current?.folderId == folderId) result else current }
        }
    }

    private fun toUi(folder: Folder, overview: SyncOverview, conflictCount: Int): FolderUi {
        // Only devices present in the overview count as members. An id in deviceIds with no
        // matching device is ignored.
        val members = overview.devices.filter { it.id in folder.deviceIds }
        // CONNECTED and SYNCING count as online, and every other status counts as offline.
        val onlineMembers = members.filter {
            it.status == DeviceStatus.CONNECTED || it.status == DeviceStatus.SYNCING
        }
        // Shared with other devices, but none of them is online.
        val waitingForPeer = members.isNotEmpty() && onlineMembers.isEmpty()
        // A reported SYNCING state, or outstanding bytes while some member is online.
        val syncing = folder.status.state == FolderState.SYNCING ||
            (folder.status.needBytes > 0 && !waitingForPeer)
        // The first matching branch wins. A paused folder with 3 conflicts shows PAUSED, and a
        // folder in the ERROR state with bytes still needed shows ERROR rather than SYNCING.
        val badge = when {
            folder.paused -> FolderBadge(FolderBadgeKind.PAUSED, Tone.Neutral)
            // Unresolved conflicts outrank the raw folder state.
            conflictCount > 0 -> FolderBadge(FolderBadgeKind.CONFLICTS, Tone.Warn, conflictCount)
            folder.status.state == FolderState.ERROR ->
                FolderBadge(FolderBadgeKind.ERROR, Tone.Error)
            syncing -> FolderBadge(FolderBadgeKind.SYNCING, Tone.Info)
            folder.status.state == FolderState.SCANNING ->
                FolderBadge(FolderBadgeKind.SCANNING, Tone.Info)
            waitingForPeer -> FolderBadge(FolderBadgeKind.WAITING, Tone.Warn)
            // Reached only when nothing is pending and no member exists. A shared folder with an
            // online member falls through to UP_TO_DATE.
            members.isEmpty() -> FolderBadge(FolderBadgeKind.LOCAL_ONLY, Tone.Neutral)
            else -> FolderBadge(FolderBadgeKind.UP_TO_DATE, Tone.Ok)
        }
        // Progress fields are filled only while syncing and are null otherwise. completion is
        // divided by 100 to give a fraction, so 42.5 becomes 0.425 while the label formats the raw
        // value.
        return FolderUi(
            id = folder.id,
            label = folder.label,
            size = formatBytes(folder.status.globalBytes),
            badge = badge,
            progress = if (syncing) (folder.status.completion / 100).toFloat() else null,
            percentText = if (syncing) formatPercent(folder.status.completion) else null,
            remainingText = if (syncing) formatBytes(folder.status.needBytes) else null,
            deviceInitials = members.map { initialOf(it.name) },
            devicesLine = when {
                // A single offline member is named in the label. Several offline members get a
                // generic message. Otherwise the member count is passed both as the plural
                // quantity and as the format argument.
                members.isEmpty() -> UiText.Resource(Res.string.folders_not_shared)
                waitingForPeer && members.size == 1 ->
                    UiText.Resource(Res.string.folders_device_offline, members.single().name)
                waitingForPeer -> UiText.Resource(Res.string.folders_devices_offline)
                else -> UiText.Plural(Res.plurals.folders_with_devices, members.size, members.size)
            },
            conflicts = conflictCount,
            path = folder.path,
            deviceNames = members.map { it.name },
            error = folder.status.error,
        )
    }
}
