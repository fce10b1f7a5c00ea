/*
 * Reduces core states to five tray states, mapping a stopped core to Paused and folding a missing
 * storage permission and any Failed state into Failed. The when must stay exhaustive, so each new
 * CoreState needs a mapping here.
 */
package com.zenbefen.meshsync.desktop

import com.zenbefen.meshsync.core.domain.model.CoreState

/** User-facing tray status, derived from the core service state. */
enum class TrayStatus {
    Running, Starting, Paused, Failed, Missing;

    /** Pause is only meaningful while the core is up (starting counts as up). */
    val canPause: Boolean get() = this == Running || this == Starting

    companion object {
        fun of(state: CoreState): TrayStatus = when (state) {
            CoreState.Running -> Running
            CoreState.Starting -> Starting
            CoreState.Stopped -> Paused
            CoreState.BinaryMissing -> Missing
            CoreState.StoragePermissionMissing, is CoreState.Failed -> Failed
        }
    }
}
