/*
 * Fetches one folder's status and pairs it with the folder's ID, so this call never fails.
 */
package com.zenbefen.meshsync.core.data.repository

import com.zenbefen.meshsync.core.data.dto.FolderConfigDto
import com.zenbefen.meshsync.core.data.mapper.toFolderStatus
import com.zenbefen.meshsync.core.domain.model.FolderStatus
import com.zenbefen.meshsync.core.domain.util.getOrNull

internal suspend fun fetchFolderStatus(
    repository: KtorSyncthingRepository,
    folder: FolderConfigDto,
): Pair<String, FolderStatus> {
    // A failed request falls back to FolderStatus.Unknown instead of passing on the error, and the
    // mapping takes the paused flag from the folder's config.
    val status = repository.api.folderStatus(folder.id).getOrNull()
        ?.toFolderStatus(folder.paused)
        ?: FolderStatus.Unknown
    return folder.id to status
}
