/*
 * Declares the operations the app runs against Syncthing. It exposes an overview snapshot as a
 * StateFlow, plus suspend calls that change devices, folders, ignore patterns and scans, and
 * others that query file detail, pending items and errors. Every call except refresh returns a
 * Result carrying DataError.Remote on failure, so callers branch on the result. The companion's
 * limits are named for the pendingFiles and folderErrors queries.
 */
package com.zenbefen.meshsync.core.domain.repository

import com.zenbefen.meshsync.core.domain.model.DeviceId
import com.zenbefen.meshsync.core.domain.model.FileInfo
import com.zenbefen.meshsync.core.domain.model.FolderError
import com.zenbefen.meshsync.core.domain.model.FolderType
import com.zenbefen.meshsync.core.domain.model.PendingFile
import com.zenbefen.meshsync.core.domain.model.SyncOverview
import com.zenbefen.meshsync.core.domain.util.DataError
import com.zenbefen.meshsync.core.domain.util.Result
import kotlinx.coroutines.flow.StateFlow

interface SyncthingRepository {
    /**
     * Because it is a StateFlow, a collector receives the latest snapshot immediately; it is null
     * while the core is not running.
     */
    val overview: StateFlow<SyncOverview?>

    /**
     * This is the only call without a Result, so its signature has no error channel.
     */
    suspend fun refresh()

    suspend fun addDevice(
        id: DeviceId,
        name: String,
    ): Result<Unit, DataError.Remote>

    suspend fun removeDevice(id: DeviceId): Result<Unit, DataError.Remote>

    suspend fun setDevicePaused(
        id: DeviceId,
        paused: Boolean,
    ): Result<Unit, DataError.Remote>

    suspend fun renameDevice(
        id: DeviceId,
        name: String,
    ): Result<Unit, DataError.Remote>

    suspend fun dismissPendingDevice(id: DeviceId): Result<Unit, DataError.Remote>

    suspend fun addFolder(
        id: String,
        label: String,
        path: String,
        type: FolderType,
        devices: List<DeviceId>,
    ): Result<Unit, DataError.Remote>

    suspend fun setFolderDevices(
        folderId: String,
        devices: List<DeviceId>,
    ): Result<Unit, DataError.Remote>

    suspend fun setFolderPaused(
        folderId: String,
        paused: Boolean,
    ): Result<Unit, DataError.Remote>

    /**
     * The offer is identified by the folder id together with the offering device.
     */
    suspend fun dismissPendingFolder(
        folderId: String,
        device: DeviceId,
    ): Result<Unit, DataError.Remote>

    /** Dismisses a pending offer the user is actively declining, and records it. */
    suspend fun declineFolderOffer(
        folderId: String,
        label: String,
        device: DeviceId,
    ): Result<Unit, DataError.Remote>

    /** Forgets a user decline so the folder can be offered again. */
    suspend fun restoreDeclinedFolder(
        folderId: String,
        device: DeviceId,
    ): Result<Unit, DataError.Remote>

    suspend fun setMyName(name: String): Result<Unit, DataError.Remote>

    /**
     * Callers may omit subPath, which then defaults to null.
     */
    suspend fun scan(
        folderId: String,
        subPath: String? = null,
    ): Result<Unit, DataError.Remote>

    /**
     * Returns the patterns as a list of lines, the same shape setIgnorePatterns accepts, so read,
     * edit and write can round-trip the list.
     */
    suspend fun ignorePatterns(folderId: String): Result<List<String>, DataError.Remote>

    suspend fun setIgnorePatterns(
        folderId: String,
        lines: List<String>,
    ): Result<Unit, DataError.Remote>

    /** Single-file drilldown. */
    suspend fun fileInfo(
        folderId: String,
        path: String,
    ): Result<FileInfo, DataError.Remote>

    /** Remote items this device still needs for the given folder. */
    suspend fun pendingFiles(
        device: DeviceId,
        folderId: String,
    ): Result<List<PendingFile>, DataError.Remote>

    /** Errors reported for the given folder. */
    suspend fun folderErrors(folderId: String): Result<List<FolderError>, DataError.Remote>

    companion object {
        // Upper bound of 500 entries, named for pendingFiles results.
        const val PENDING_FILES_LIMIT = 500
        // Upper bound of 100 entries, named for folderErrors results.
        const val FOLDER_ERRORS_LIMIT = 100
    }
}
