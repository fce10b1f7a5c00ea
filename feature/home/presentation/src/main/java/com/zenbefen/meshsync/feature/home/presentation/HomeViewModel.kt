/*
 * Builds the home screen's state by combining the core state, the repository overview and the
 * per-folder conflict counts into one StateFlow, and passes the start action to the core. While
 * the overview is null, only the core state is set and every other field keeps its HomeState
 * default. Once an overview arrives, it derives the conflict total, the relative last-sync text,
 * the pending counts, the peers for the map and a sync percent. syncPercentOf computes that
 * percent from the unpaused folders' byte totals, or falls back to peer completion.
 */
package com.zenbefen.meshsync.feature.home.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenbefen.meshsync.core.domain.model.Device
import com.zenbefen.meshsync.core.domain.model.DeviceStatus
import com.zenbefen.meshsync.core.domain.model.Folder
import com.zenbefen.meshsync.core.domain.model.FolderState
import com.zenbefen.meshsync.core.domain.repository.ConflictSummary
import com.zenbefen.meshsync.core.domain.repository.SyncthingCore
import com.zenbefen.meshsync.core.domain.repository.SyncthingRepository
import com.zenbefen.meshsync.core.presentation.toRelativeUiText
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class HomeViewModel(
    repository: SyncthingRepository,
    private val core: SyncthingCore,
    conflicts: ConflictSummary,
) : ViewModel() {

    /**
     * Sharing stops 5 s after the last collector leaves, and collectors see HomeState() until the
     * first combined emission.
     */
    val state: StateFlow<HomeState> = combine(
        core.state,
        repository.overview,
        conflicts.countsByFolder,
    ) { coreState, overview, conflictsByFolder ->
        if (overview == null) {
            HomeState(coreState = coreState)
        } else {
            // Paused folders are excluded only from the percent; the conflict total and the map
            // still cover every folder and peer.
            val activeFolders = overview.folders.filter { !it.paused }
            HomeState(
                coreState = coreState,
                isLoaded = true,
                conflictFiles = conflictsByFolder.values.sum(),
                lastSync = overview.lastSync?.toRelativeUiText(),
                pendingDevices = overview.pendingDevices.size,
                pendingFolders = overview.pendingFolders.size,
                // Estado dos peers pro mapa da home.
                devices = overview.devices.map {
                    MapDeviceUi(it.id.value, it.name, it.status, it.completion)
                },
                // % de sync: global−need dos ATIVOS (paused não conta); nulo se tudo parado/zero.
                syncPercent = syncPercentOf(activeFolders, overview.devices),
            )
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), HomeState())

    fun onAction(action: HomeAction) {
        when (action) {
            HomeAction.OnStartCore -> core.start()
            // Navigation actions are handled by HomeRoot and never reach here.
            else -> Unit
        }
    }
}

/** % agregado dos ativos (paused não conta); nulo se tudo parado/zero. */
fun syncPercentOf(activeFolders: List<Folder>, devices: List<Device>): Int? {
    val global = activeFolders.sumOf { it.status.globalBytes }
    val need = activeFolders.sumOf { it.status.needBytes }
    // Pasta SYNCING ou need pendente → % pelos bytes. Senão, pelo peer em SYNCING; sem nenhum → null.
    val anyFolderSyncing = activeFolders.any { it.status.state == FolderState.SYNCING }
    // With no folder syncing and nothing needed, the percent comes from peers instead.
    if (!anyFolderSyncing && need <= 0) {
        // Menor conclusão entre os peers em SYNCING, limitada a 0–99.
        val slowest = devices
            .filter { it.status == DeviceStatus.SYNCING }
            .mapNotNull { it.completion }
            .minOrNull()
        // Peers at 42.7 and 88.0 give 42; a syncing peer at 100.0 is capped to 99.
        return slowest?.toInt()?.coerceIn(0, 99)
    }
    // With global 1000 and need 250, this gives 75, and integer division truncates the result.
    return if (global > 0) ((global - need) * 100 / global).toInt() else null
}
