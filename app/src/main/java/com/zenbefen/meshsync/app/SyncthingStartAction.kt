/*
 * Wraps a SyncthingCore as a plain no-argument function whose every invocation calls its start.
 */
package com.zenbefen.meshsync.app

import com.zenbefen.meshsync.core.domain.repository.SyncthingCore

internal class SyncthingStartAction(
    private val core: SyncthingCore,
) : () -> Unit {
    override fun invoke() {
        core.start()
    }
}
