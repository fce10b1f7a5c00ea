/*
 * Sets ignorePerms to true on each Syncthing folder whose config has it false, trying each folder
 * at most once per instance and returning the ids whose patch succeeded; a failed config fetch
 * patches nothing.
 */
package com.zenbefen.meshsync.core.data.repository

import com.zenbefen.meshsync.core.data.network.SyncthingApi
import com.zenbefen.meshsync.core.domain.util.Result
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Corrige folders existentes que estão com ignorePerms=false para a config nova
 * (ignorePerms=true). Uma tentativa por folder (sem loop de PATCH).
 */
class FolderPermissionsMigrator(private val api: SyncthingApi) {
    /**
     * Ids already tried, whether the patch worked or not; it is never cleared, so a failed folder
     * is not retried.
     */
    private val attempted = mutableSetOf<String>()

    /** Folders corrigidos nesta rodada. */
    suspend fun run(): List<String> {
        val config = (api.config() as? Result.Success)?.data ?: return emptyList()
        val missing = config.folders.filter { !it.ignorePerms && it.id !in attempted }
        val fixed = mutableListOf<String>()
        for (folder in missing) {
            // Marked before the patch so that a failure still uses up the folder's single attempt.
            attempted += folder.id
            val patch = buildJsonObject { put("ignorePerms", true) }
            if (api.patchFolder(folder.id, patch) is Result.Success) fixed += folder.id
        }
        return fixed
    }
}
