/*
 * Snapshot of what the home screen shows; the defaults describe a core still starting with nothing
 * loaded, and the counts and headline are derived on every read.
 */
package com.zenbefen.meshsync.feature.home.presentation

import com.zenbefen.meshsync.core.domain.model.CoreState
import com.zenbefen.meshsync.core.domain.model.DeviceStatus
import com.zenbefen.meshsync.core.presentation.UiText

data class HomeState(
    val coreState: CoreState = CoreState.Starting,
    val isLoaded: Boolean = false,
    val conflictFiles: Int = 0,
    val lastSync: UiText? = null,
    val pendingDevices: Int = 0,
    val pendingFolders: Int = 0,
    val devices: List<MapDeviceUi> = emptyList(),
    val syncPercent: Int? = null
) {
    /**
     * SYNCING devices count as connected too; only DISCONNECTED ones are left out.
     */
    val connectedCount get() = devices.count {
        it.status == DeviceStatus.CONNECTED || it.status == DeviceStatus.SYNCING
    }

    val headline: Headline get() = when {
        coreState != CoreState.Running -> Headline.STOPPED
        conflictFiles > 0 -> Headline.ATTENTION  // conflito tem prioridade sobre a sincronização
        // Up to date only when no overall percent is set and no device is syncing; a syncPercent
        // of 100 still gives SYNCING.
        syncPercent == null && devices.none { it.status == DeviceStatus.SYNCING } -> Headline.UP_TO_DATE
        else -> Headline.SYNCING
    }
}
