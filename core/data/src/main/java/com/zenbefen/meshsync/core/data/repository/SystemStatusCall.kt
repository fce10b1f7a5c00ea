/*
 * Exposes the repository's system status request as a suspend callable object and hands back the
 * API's Result without mapping.
 */
package com.zenbefen.meshsync.core.data.repository

import com.zenbefen.meshsync.core.data.dto.SystemStatusDto
import com.zenbefen.meshsync.core.domain.util.DataError
import com.zenbefen.meshsync.core.domain.util.Result

internal class SystemStatusCall(
    private val repository: KtorSyncthingRepository,
) {
    suspend operator fun invoke(): Result<SystemStatusDto, DataError.Remote> =
        repository.api.status()
}
