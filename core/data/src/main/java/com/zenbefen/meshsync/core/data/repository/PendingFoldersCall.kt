/*
 * Wraps the repository's pending-folders API request as a suspend callable and returns its Result
 * unchanged, with failures typed as DataError.Remote.
 */
package com.zenbefen.meshsync.core.data.repository

import com.zenbefen.meshsync.core.data.dto.PendingFolderDto
import com.zenbefen.meshsync.core.domain.util.DataError
import com.zenbefen.meshsync.core.domain.util.Result

internal class PendingFoldersCall(
    private val repository: KtorSyncthingRepository,
) {
    suspend operator fun invoke(): Result<Map<String, PendingFolderDto>, DataError.Remote> =
        repository.api.pendingFolders()
}
