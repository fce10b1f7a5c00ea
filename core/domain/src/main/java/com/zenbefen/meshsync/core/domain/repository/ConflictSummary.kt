/*
 * Exposes a stream of conflict counts keyed by folder id.
 */
package com.zenbefen.meshsync.core.domain.repository

import kotlinx.coroutines.flow.Flow

interface ConflictSummary {
    /** Map of folderId → conflict count. */
    val countsByFolder: Flow<Map<String, Int>>
}
