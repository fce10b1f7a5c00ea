/*
 * Fetches per-device statistics from the repository's API as a string-keyed map and returns the
 * result or remote error unchanged.
 */
package com.zenbefen.meshsync.core.data.repository

import com.zenbefen.meshsync.core.data.dto.DeviceStatsDto
import com.zenbefen.meshsync.core.domain.util.DataError
import com.zenbefen.meshsync.core.domain.util.Result

internal suspend fun fetchDeviceStats(
    repository: KtorSyncthingRepository,
): Result<Map<String, DeviceStatsDto>, DataError.Remote> =
    repository.api.deviceStats()
