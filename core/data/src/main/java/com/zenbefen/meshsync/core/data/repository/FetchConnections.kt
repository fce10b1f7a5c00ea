/*
 * Fetches the current connections through the repository's API and returns the success or remote
 * error as it is, with no mapping or retries.
 */
package com.zenbefen.meshsync.core.data.repository

import com.zenbefen.meshsync.core.data.dto.ConnectionsDto
import com.zenbefen.meshsync.core.domain.util.DataError
import com.zenbefen.meshsync.core.domain.util.Result

internal suspend fun fetchConnections(repository: KtorSyncthingRepository): Result<ConnectionsDto, DataError.Remote> =
    repository.api.connections()
