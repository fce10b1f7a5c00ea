/*
 * Fetches one device's completion and pairs it with that device's ID, turning any API error into a
 * null completion instead of failing.
 */
package com.zenbefen.meshsync.core.data.repository

import com.zenbefen.meshsync.core.data.dto.CompletionDto
import com.zenbefen.meshsync.core.data.dto.DeviceConfigDto
import com.zenbefen.meshsync.core.domain.util.getOrNull

internal suspend fun fetchDeviceCompletion(
    repository: KtorSyncthingRepository,
    device: DeviceConfigDto,
): Pair<String, CompletionDto?> =
    device.deviceId to repository.api.completion(device.deviceId).getOrNull()
