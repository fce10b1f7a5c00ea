/*
 * Fetches the configuration through the repository's API and returns the result or remote error
 * unchanged.
 */
package com.zenbefen.meshsync.core.data.repository

import com.zenbefen.meshsync.core.data.dto.ConfigDto
import com.zenbefen.meshsync.core.domain.util.DataError
import com.zenbefen.meshsync.core.domain.util.Result

internal suspend fun fetchConfig(repository: KtorSyncthingRepository): Result<ConfigDto, DataError.Remote> =
    repository.api.config()
