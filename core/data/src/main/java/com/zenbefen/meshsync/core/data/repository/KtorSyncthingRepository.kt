/*
 * Keeps one shared SyncOverview up to date from a Syncthing instance and wraps its REST calls for
 * the rest of the app. While the core runs, an init coroutine runs a loop that does three
 * things each round: runs the permissions migrator, rebuilds the snapshot, and waits on the next
 * batch of events. Every mutation follows the same path: it sends its REST call and, on success,
 * runs the same mutex-guarded rebuild. Detail reads such as ignore patterns, file info, pending
 * files and errors go straight to the API and never touch the shared flow.
 */
package com.zenbefen.meshsync.core.data.repository

import com.zenbefen.meshsync.core.data.dto.FolderDeviceDto
import com.zenbefen.meshsync.core.data.dto.IgnoredFolderDto
import com.zenbefen.meshsync.core.data.dto.NewDeviceDto
import com.zenbefen.meshsync.core.data.dto.NewFolderDto
import com.zenbefen.meshsync.core.data.mapper.toDeclinedOffers
import com.zenbefen.meshsync.core.data.mapper.toDevice
import com.zenbefen.meshsync.core.data.mapper.toFileInfo
import com.zenbefen.meshsync.core.data.mapper.toFolder
import com.zenbefen.meshsync.core.data.mapper.toFolderError
import com.zenbefen.meshsync.core.data.mapper.toFolderStatus
import com.zenbefen.meshsync.core.data.mapper.toInstantOrNull
import com.zenbefen.meshsync.core.data.mapper.toPendingDevice
import com.zenbefen.meshsync.core.data.mapper.toPendingFile
import com.zenbefen.meshsync.core.data.mapper.toPendingFolders
import com.zenbefen.meshsync.core.data.network.SyncthingApi
import com.zenbefen.meshsync.core.domain.model.DeviceId
import com.zenbefen.meshsync.core.domain.model.FileInfo
import com.zenbefen.meshsync.core.domain.model.FolderError
import com.zenbefen.meshsync.core.domain.model.FolderType
import com.zenbefen.meshsync.core.domain.model.PendingFile
import com.zenbefen.meshsync.core.domain.model.SyncOverview
import com.zenbefen.meshsync.core.domain.repository.SyncthingCore
import com.zenbefen.meshsync.core.domain.repository.SyncthingRepository
import com.zenbefen.meshsync.core.domain.util.DataError
import com.zenbefen.meshsync.core.domain.util.Result
import com.zenbefen.meshsync.core.domain.util.getOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlin.time.Clock

/**
 * Source-of-truth facade over the Syncthing REST API. Owns the live
 * [SyncOverview] and keeps it fresh by polling the event endpoint: after each
 * batch of new events the loop re-fetches the snapshot (its top-level fetches
 * run in parallel) and emits it. A local mutation triggers the same re-fetch.
 *
 * If the status or config fetch fails the emission is skipped; other fetches
 * that fail fall back to empty data.
 */
class KtorSyncthingRepository(
    internal val api: SyncthingApi,
    core: SyncthingCore,
    scope: CoroutineScope,
) : SyncthingRepository {

    /**
     * Holds null until the first snapshot is built; after that it is replaced by each newer
     * snapshot, and set back to null whenever the core is not running.
     */
    internal val _overview = MutableStateFlow<SyncOverview?>(null)
    override val overview = _overview.asStateFlow()

    // -- Permission guardian -------------------------------------------------

    private val permissionsMigrator = FolderPermissionsMigrator(api)

    // Serialises refreshes so a mutation's refresh can't interleave with the poll's.
    private val refreshMutex = Mutex()

    /**
     * The loop runs in the injected scope, so cancelling that scope ends it at the next delay or
     * isActive check.
     */
    init {
        // Polls only while the core runs; starting the core is left to its owner.
        scope.launch { observeCoreState(core, this@KtorSyncthingRepository) }
    }

    // Poll for events; re-fetch the snapshot after every batch.
    internal suspend fun pollLoop() = coroutineScope {
        // Highest event id seen so far; it starts at 0 so the first events call is not limited by
        // any earlier id.
        var since = 0L
        while (isActive) {
            // Runs on every pass, including passes that end in the retry delay, and always before
            // the snapshot rebuild.
            permissionsMigrator.run()
            // The rebuild happens before each events call, so a snapshot is published as soon as
            // Syncthing answers, without waiting for an event.
            if (!refreshNow()) {
                // Syncthing not reachable yet — back off briefly, don't hot-loop.
                delay(RETRY_DELAY_MS)
                continue
            }
            when (val events = api.events(since)) {
                is Result.Success -> {
                    // Example: a batch with ids 41, 42 and 43 moves since to 43. An empty batch
                    // leaves since unchanged, because maxOfOrNull returns null.
                    since = events.data.maxOfOrNull { it.id } ?: since
                    // Coalesce a burst of events into one refresh.
                    delay(COALESCE_DELAY_MS)
                }
                // Event fetch failed: wait, then refresh and retry.
                is Result.Failure -> delay(RETRY_DELAY_MS)
            }
        }
    }

    /**
     * The Boolean is dropped here, so a caller cannot tell whether anything changed; on failure
     * the previous snapshot stays in place.
     */
    override suspend fun refresh() {
        refreshNow()
    }

    /** Re-fetch the snapshot and emit it. Returns false if no snapshot could be built. */
    private suspend fun refreshNow(): Boolean = refreshMutex.withLock {
        // An early return keeps the old value rather than clearing it, so observers keep the last
        // good state while Syncthing is unreachable.
        val snapshot = loadSnapshot() ?: return@withLock false
        _overview.value = snapshot
        true
    }

    /** Gather and shape one coherent snapshot, or null if the status or config fetch failed. */
    private suspend fun loadSnapshot(): SyncOverview? = coroutineScope {
        // All eight requests start at once, and each is awaited only where its result is needed.
        val repo = this@KtorSyncthingRepository
        val statusD = async { SystemStatusCall(repo)() }
        val versionD = async { SystemVersionCall(repo)() }
        val configD = async { fetchConfig(repo) }
        val connsD = async { fetchConnections(repo) }
        val devStatsD = async { fetchDeviceStats(repo) }
        val folderStatsD = async { fetchFolderStats(repo) }
        val pendDevD = async { PendingDevicesCall(repo)() }
        val pendFoldD = async { PendingFoldersCall(repo)() }

        // If status or config fails, this returns null. coroutineScope still waits for the other
        // started requests to finish before it returns.
        val myId = DeviceId(statusD.await().getOrNull()?.myId ?: return@coroutineScope null)
        val config = configD.await().getOrNull() ?: return@coroutineScope null
        // If connections fail, this becomes an empty map. Every device then counts as disconnected
        // and no completion requests are sent.
        val conns = connsD.await().getOrNull()?.connections.orEmpty()
        val devStats = devStatsD.await().getOrNull().orEmpty()

        // Per-folder status and per-connected-device completion are independent,
        // so fetch them all in parallel.
        val folderStatuses = config.folders.map { f ->
            async { fetchFolderStatus(repo, f) }
        }.awaitAll().toMap()
        // The local device is left out, so it never appears in the devices list and never has its
        // completion fetched.
        val others = config.devices.filter { it.deviceId != myId.value }
        // Completion is requested only for connected devices. Devices that are not connected get a
        // null completion.
        val completions = others.filter { conns[it.deviceId]?.connected == true }.map { d ->
            async { fetchDeviceCompletion(repo, d) }
        }.awaitAll().toMap()

        // getValue cannot miss, because folderStatuses was keyed from this same config.folders
        // list.
        val folders = config.folders.map { f ->
            f.toFolder(folderStatuses.getValue(f.id), myId)
        }
        // Each device's folderIds are the folders whose member list contains it. Example: if
        // folders A and B list the device and C does not, folderIds is [A, B].
        val devices = others.map { d ->
            d.toDevice(
                connection = conns[d.deviceId],
                completion = completions[d.deviceId],
                stats = devStats[d.deviceId],
                folderIds = folders.filter { fo -> fo.deviceIds.any { it.value == d.deviceId } }.map { it.id },
            )
        }

        // This is empty when the config has no entry for the local id.
        val myName = config.devices.firstOrNull { it.deviceId == myId.value }?.name.orEmpty()
        // Resolve device names locally from the assembled devices.
        val resolveName: (DeviceId) -> String = DeviceNameLookup(devices)

        // The remaining requests are awaited here. A failed version, pending or folder-stats
        // request gives an empty string, an empty list or a null lastSyncedAt instead of stopping
        // the snapshot.
        SyncOverview(
            myId = myId,
            myName = myName,
            version = versionD.await().getOrNull()?.version.orEmpty(),
            devices = devices,
            folders = folders,
            pendingDevices = pendDevD.await().getOrNull().orEmpty().map { it.toPendingDevice() },
            pendingFolders = pendFoldD.await().getOrNull().orEmpty().flatMap { it.toPendingFolders(resolveName) },
            // Most recent file change across folders.
            lastSync = folderStatsD.await().getOrNull().orEmpty()
                .values.mapNotNull { it.lastFile?.at.toInstantOrNull() }.maxOrNull(),
            // Declined offers from each device's config, minus folders that are shared now.
            declinedFolders = others
                .flatMap { d -> d.toDeclinedOffers(resolveName(DeviceId(d.deviceId))) }
                .filter { offer -> folders.none { it.id == offer.folderId } },
        )
    }

    // -- Mutations: call the REST API, then re-fetch so state stays coherent ---

    override suspend fun addDevice(id: DeviceId, name: String) =
        api.addDevice(NewDeviceDto(id.value, name)).refreshOnSuccess()

    /**
     * Every mutation below returns the API result unchanged. The refresh that follows a success
     * does not affect that result, even if the refresh fails.
     */
    override suspend fun removeDevice(id: DeviceId) =
        api.deleteDevice(id.value).refreshOnSuccess()

    override suspend fun setDevicePaused(id: DeviceId, paused: Boolean) =
        api.patchDevice(id.value, buildJsonObject { put("paused", paused) }).refreshOnSuccess()

    override suspend fun renameDevice(id: DeviceId, name: String) =
        api.patchDevice(id.value, buildJsonObject { put("name", name) }).refreshOnSuccess()

    override suspend fun dismissPendingDevice(id: DeviceId) =
        api.dismissPendingDevice(id.value).refreshOnSuccess()

    // The folder's members are our own id plus the given remote devices.
    override suspend fun addFolder(
        id: String,
        label: String,
        path: String,
        type: FolderType,
        devices: List<DeviceId>,
    ): Result<Unit, DataError.Remote> {
        // Before the first snapshot myId is null, so the folder is created with only the given
        // devices.
        val myId = _overview.value?.myId
        // distinct keeps the local id from appearing twice if the caller also put it in devices.
        val members = (listOfNotNull(myId) + devices)
            .distinct()
            .map { FolderDeviceDto(it.value) }
        return api.addFolder(
            NewFolderDto(id, label, path, type.apiValue, true, members)
        ).refreshOnSuccess()
    }

    // Edit a folder's device membership: send the full desired list (always
    // including this device).
    override suspend fun setFolderDevices(
        folderId: String,
        devices: List<DeviceId>,
    ): Result<Unit, DataError.Remote> {
        // Before the first snapshot myId is null, so only the given devices are sent. An empty
        // devices list then sends an empty array.
        val myId = _overview.value?.myId
        val patch = buildJsonObject {
            put("devices", buildJsonArray {
                (listOfNotNull(myId) + devices).distinct().forEach { member ->
                    add(buildJsonObject { put("deviceID", JsonPrimitive(member.value)) })
                }
            })
        }
        // Membership is changed by sending the whole list: any device left out of the list is a
        // removal.
        return api.patchFolder(folderId, patch).refreshOnSuccess()
    }

    override suspend fun setFolderPaused(folderId: String, paused: Boolean) =
        api.patchFolder(folderId, buildJsonObject { put("paused", paused) }).refreshOnSuccess()

    override suspend fun dismissPendingFolder(folderId: String, device: DeviceId) =
        api.dismissPendingFolder(folderId, device.value).refreshOnSuccess()

    /**
     * The time is the current instant in ISO-8601 form. Declining the same folder again replaces
     * its old entry instead of adding a second one.
     */
    override suspend fun declineFolderOffer(
        folderId: String,
        label: String,
        device: DeviceId,
    ): Result<Unit, DataError.Remote> = patchIgnoredFolders(device.value) { current ->
        // Replace any existing entry for the folder, then record it as declined-now.
        current.filter { it.id != folderId } +
            IgnoredFolderDto(id = folderId, label = label, time = Clock.System.now().toString())
    }

    /**
     * If no entry exists for the folder, the unchanged list is written back.
     */
    override suspend fun restoreDeclinedFolder(folderId: String, device: DeviceId): Result<Unit, DataError.Remote> =
        patchIgnoredFolders(device.value) { current -> current.filter { it.id != folderId } }

    /**
     * Read-modify-write `ignoredFolders` on a device: GET the config so the edit
     * is built on current state, apply [change], then PATCH the whole array — a
     * full overwrite of the list, so [change] must return the complete desired set.
     */
    private suspend fun patchIgnoredFolders(
        device: String,
        change: (List<IgnoredFolderDto>) -> List<IgnoredFolderDto>,
    ): Result<Unit, DataError.Remote> {
        // When the config read fails, that failure is returned directly, and neither the PATCH nor
        // a refresh runs.
        val config = when (val c = api.config()) {
            is Result.Success -> c.data
            is Result.Failure -> return c
        }
        // A device missing from the config is treated as having no ignored folders, so change
        // receives an empty list.
        val current = config.devices.firstOrNull { it.deviceId == device }?.ignoredFolders.orEmpty()
        val next = change(current)
        val patch = buildJsonObject {
            putJsonArray("ignoredFolders") {
                next.forEach { folder ->
                    addJsonObject {
                        put("id", folder.id)
                        put("label", folder.label)
                        // The time key is left out when it is null rather than written as a JSON
                        // null.
                        folder.time?.let { put("time", it) }
                    }
                }
            }
        }
        return api.patchDevice(device, patch).refreshOnSuccess()
    }

    // This device's friendly name is a field of its own entry in the devices list.
    override suspend fun setMyName(name: String): Result<Unit, DataError.Remote> {
        // Before any snapshot exists, this fails at once without calling the API.
        val myId = _overview.value?.myId
            ?: return Result.Failure(DataError.Remote.CORE_UNAVAILABLE)
        return api.patchDevice(myId.value, buildJsonObject { put("name", name) }).refreshOnSuccess()
    }

    // Scanning doesn't change the config, so no refresh here.
    override suspend fun scan(folderId: String, subPath: String?) =
        api.scan(folderId, subPath)

    // -- Browsing detail reads (fetched on demand, not part of the snapshot) ---

    override suspend fun ignorePatterns(folderId: String): Result<List<String>, DataError.Remote> =
        when (val r = api.ignores(folderId)) {
            is Result.Success -> Result.Success(r.data.ignore.orEmpty())
            is Result.Failure -> r
        }

    /**
     * No refresh follows, because ignore patterns are not part of the snapshot.
     */
    override suspend fun setIgnorePatterns(
        folderId: String,
        lines: List<String>,
    ): Result<Unit, DataError.Remote> = api.setIgnores(folderId, lines)

    /**
     * The requested path is passed to the mapper along with the response.
     */
    override suspend fun fileInfo(folderId: String, path: String): Result<FileInfo, DataError.Remote> =
        when (val r = api.file(folderId, path)) {
            is Result.Success -> Result.Success(r.data.toFileInfo(path))
            is Result.Failure -> r
        }

    /**
     * The device and folder arguments are passed to remoteNeed in the reverse order from this
     * method's parameters.
     */
    override suspend fun pendingFiles(
        device: DeviceId,
        folderId: String,
    ): Result<List<PendingFile>, DataError.Remote> =
        when (val r = api.remoteNeed(folderId, device.value, SyncthingRepository.PENDING_FILES_LIMIT)) {
            // `files` may be null — normalize to empty.
            is Result.Success -> Result.Success((r.data.files ?: emptyList()).map { it.toPendingFile() })
            is Result.Failure -> r
        }

    /**
     * Only the returned page of errors is mapped; there is no further paging here.
     */
    override suspend fun folderErrors(folderId: String): Result<List<FolderError>, DataError.Remote> =
        when (val r = api.folderErrors(folderId, SyncthingRepository.FOLDER_ERRORS_LIMIT)) {
            // `errors` may be null — normalize to empty.
            is Result.Success -> Result.Success((r.data.errors ?: emptyList()).map { it.toFolderError() })
            is Result.Failure -> r
        }

    // A successful mutation can change any aspect of the snapshot, so re-fetch
    // rather than try to patch a single field.
    private suspend fun Result<Unit, DataError.Remote>.refreshOnSuccess(): Result<Unit, DataError.Remote> =
        also { if (it is Result.Success) refreshNow() }

    /**
     * After a successful events batch, the next rebuild waits 500 ms. After a failed rebuild or
     * events call, it waits 2 s, so an unreachable Syncthing is tried about once every two
     * seconds.
     */
    private companion object {
        const val COALESCE_DELAY_MS = 500L
        const val RETRY_DELAY_MS = 2_000L
    }
}
