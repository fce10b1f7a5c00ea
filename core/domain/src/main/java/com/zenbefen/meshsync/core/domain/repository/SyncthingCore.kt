/*
 * Declares start, stop and restart controls for the embedded core, with its current status
 * observable through state.
 */
package com.zenbefen.meshsync.core.domain.repository

import com.zenbefen.meshsync.core.domain.model.CoreState
import kotlinx.coroutines.flow.StateFlow

/** Controls the embedded Syncthing core lifecycle. */
interface SyncthingCore {
    val state: StateFlow<CoreState>

    fun start()

    fun stop()

    fun restart()
}
