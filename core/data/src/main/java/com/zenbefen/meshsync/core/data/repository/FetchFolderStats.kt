/*
 * Fetches per-folder statistics from the repository's API as a string-keyed map and returns the
 * result or remote error unchanged.
 */
package com.zenbefen.meshsync.core.data.repository

import com.zenbefen.meshsync.core.data.dto.FolderStatsDto
import com.zenbefen.meshsync.core.domain.util.DataError
import com.zenbefen.meshsync.core.domain.util.Result

internal suspend fun fetchFolderStats(
    repository: KtorSyncthingRepository,
): Result<Map<String, FolderStatsDto>, DataError.Remote> =
    repository.api.folderStats()
