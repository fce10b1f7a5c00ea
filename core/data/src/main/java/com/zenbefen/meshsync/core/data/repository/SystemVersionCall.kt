/*
 * Exposes the repository's version request as a suspend callable object and hands back the API's
 * Result without mapping or retry.
 */
package com.zenbefen.meshsync.core.data.repository

import com.zenbefen.meshsync.core.data.dto.SystemVersionDto
import com.zenbefen.meshsync.core.domain.util.DataError
import com.zenbefen.meshsync.core.domain.util.Result

internal class SystemVersionCall(
    private val repository: KtorSyncthingRepository,
) {
    suspend operator fun invoke(): Result<SystemVersionDto, DataError.Remote> = repository.api.version()
}
