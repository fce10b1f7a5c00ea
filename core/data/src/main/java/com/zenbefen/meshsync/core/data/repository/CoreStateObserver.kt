/*
 * Ties repository polling to the core's state: it polls while the core is running and clears the
 * overview otherwise.
 */
package com.zenbefen.meshsync.core.data.repository

import com.zenbefen.meshsync.core.domain.model.CoreState
import com.zenbefen.meshsync.core.domain.repository.SyncthingCore
import kotlinx.coroutines.flow.collectLatest

internal suspend fun observeCoreState(core: SyncthingCore, repository: KtorSyncthingRepository) {
    // collectLatest cancels the previous block, including an active pollLoop, whenever a new state
    // arrives.
    core.state.collectLatest { state ->
        if (state == CoreState.Running) {
            repository.pollLoop()
        } else {
            repository._overview.value = null
        }
    }
}
