/*
 * Holds the items another app shared into this one until the share target saves them. The host
 * that receives a share puts the items' paths in with offer; pending is null while nothing waits,
 * which is what App watches to open the share target. The share target reads the waiting items
 * and takes them out once they are saved, or clears them when the user cancels.
 */
package com.zenbefen.meshsync.feature.files.domain

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.update

class IncomingShareInbox {
    private val _pending = MutableStateFlow<List<String>?>(null)

    /** Paths of the waiting items, or null when nothing waits. */
    val pending: StateFlow<List<String>?> = _pending.asStateFlow()

    /** Adds [paths] to the waiting items; an empty list changes nothing. */
    fun offer(paths: List<String>) {
        if (paths.isNotEmpty()) _pending.update { it.orEmpty() + paths }
    }

    /** Removes and returns the waiting items, or null when nothing waits. */
    fun take(): List<String>? = _pending.getAndUpdate { null }

    /** Drops the waiting items. */
    fun clear() {
        _pending.value = null
    }
}
