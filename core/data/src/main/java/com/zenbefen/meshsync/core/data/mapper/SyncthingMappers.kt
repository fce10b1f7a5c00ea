/*
 * Translates the sync API's transfer objects into the app's domain models. Each function is a pure
 * extension that takes one DTO plus the context it lacks, such as a pause flag, the local device
 * id, connection and completion data or a name lookup, so callers must gather those first. Every
 * timestamp goes through toInstantOrNull. Blank labels and names fall back to ids, and blank error
 * text is dropped, so the domain models never hold empty strings there.
 */
package com.zenbefen.meshsync.core.data.mapper

import com.zenbefen.meshsync.core.data.dto.CompletionDto
import com.zenbefen.meshsync.core.data.dto.ConnectionDto
import com.zenbefen.meshsync.core.data.dto.DbFileDto
import com.zenbefen.meshsync.core.data.dto.DeviceConfigDto
import com.zenbefen.meshsync.core.data.dto.DeviceStatsDto
import com.zenbefen.meshsync.core.data.dto.FolderConfigDto
import com.zenbefen.meshsync.core.data.dto.FolderErrorDto
import com.zenbefen.meshsync.core.data.dto.FolderStatusDto
import com.zenbefen.meshsync.core.data.dto.NeedFileDto
import com.zenbefen.meshsync.core.data.dto.PendingDeviceDto
import com.zenbefen.meshsync.core.data.dto.PendingFolderDto
import com.zenbefen.meshsync.core.domain.model.DeclinedFolderOffer
import com.zenbefen.meshsync.core.domain.model.Device
import com.zenbefen.meshsync.core.domain.model.DeviceId
import com.zenbefen.meshsync.core.domain.model.DeviceStatus
import com.zenbefen.meshsync.core.domain.model.FileInfo
import com.zenbefen.meshsync.core.domain.model.Folder
import com.zenbefen.meshsync.core.domain.model.FolderError
import com.zenbefen.meshsync.core.domain.model.FolderState
import com.zenbefen.meshsync.core.domain.model.FolderStatus
import com.zenbefen.meshsync.core.domain.model.FolderType
import com.zenbefen.meshsync.core.domain.model.PendingDevice
import com.zenbefen.meshsync.core.domain.model.PendingFile
import com.zenbefen.meshsync.core.domain.model.PendingFolder
import kotlin.time.Instant

// Blank, unparseable and non-positive timestamps are treated as absent.
internal fun String?.toInstantOrNull(): Instant? {
    if (isNullOrBlank()) return null
    val instant = runCatching { Instant.parse(this) }.getOrNull() ?: return null
    // The Unix epoch itself, "1970-01-01T00:00:00Z", has epochSeconds 0 and so also comes back as
    // null.
    return if (instant.epochSeconds > 0) instant else null
}

internal fun FolderStatusDto.toFolderStatus(paused: Boolean): FolderStatus {
    // The paused flag overrides whatever state the API reports, so a paused folder that is
    // mid-sync still shows PAUSED.
    val state = if (paused) {
        FolderState.PAUSED
    } else {
        // An "idle" folder with pull errors is shown as ERROR. For example, state "idle" with
        // pullErrors 3 gives ERROR. Waiting and cleaning variants fold into SCANNING or SYNCING,
        // and any unrecognised string maps to UNKNOWN instead of failing.
        when (state) {
            "idle" -> if (pullErrors > 0) FolderState.ERROR else FolderState.IDLE
            "scanning", "scan-waiting" -> FolderState.SCANNING
            "syncing", "sync-waiting", "sync-preparing" -> FolderState.SYNCING
            "clean-waiting" -> FolderState.SYNCING
            "error" -> FolderState.ERROR
            "cleaning" -> FolderState.SYNCING
            else -> FolderState.UNKNOWN
        }
    }
    // A blank error string becomes null, so callers can test for an error with a plain null check.
    return FolderStatus(
        state = state,
        globalBytes = globalBytes,
        localBytes = localBytes,
        needBytes = needBytes,
        needFiles = needFiles,
        sequence = sequence,
        error = error?.takeIf { it.isNotBlank() },
    )
}

internal fun FolderConfigDto.toFolder(status: FolderStatus, myId: DeviceId): Folder {
    // A blank label falls back to the folder id, so the display label is never empty.
    val displayLabel = label.ifBlank { id }
    // The local device is left out of the folder's device list.
    val otherDevices = devices.map { DeviceId(it.deviceId) }.filter { it != myId }
    return Folder(
        id = id,
        label = displayLabel,
        path = path,
        type = FolderType.fromApi(type),
        paused = paused,
        deviceIds = otherDevices,
        status = status,
    )
}

internal fun DeviceConfigDto.toDevice(
    connection: ConnectionDto?,
    completion: CompletionDto?,
    stats: DeviceStatsDto?,
    folderIds: List<String>,
): Device {
    val percent = completion?.completion
    val id = DeviceId(deviceId)
    // A blank device name falls back to the id's short form.
    val devName = name.ifBlank { DeviceId(deviceId).short }
    // The order of the branches matters. Paused wins first. A missing connection counts as
    // disconnected. Only then does completion below 100 mean SYNCING, for example 87.5. A
    // connected device with null completion, or with nothing left to send (the core reports 0 %
    // for a device that shares no folder), is CONNECTED.
    val status = when {
        paused -> DeviceStatus.PAUSED
        connection?.connected != true -> DeviceStatus.DISCONNECTED
        percent != null && percent < 100.0 && completion.needBytes > 0 -> DeviceStatus.SYNCING
        else -> DeviceStatus.CONNECTED
    }
    return Device(
        id = id,
        name = devName,
        paused = paused,
        status = status,
        completion = percent,
        lastSeen = stats?.lastSeen.toInstantOrNull(),
        folderIds = folderIds,
    )
}

/**
 * The map key is the device id, and a missing or unparseable time gives a null time.
 */
internal fun Map.Entry<String, PendingDeviceDto>.toPendingDevice(): PendingDevice =
    PendingDevice(DeviceId(key), value.name, value.address, value.time.toInstantOrNull())

/**
 * One folder-id entry expands into one PendingFolder per offering device, and an empty offeredBy
 * gives an empty list. The lambda supplies each device's display name.
 */
internal fun Map.Entry<String, PendingFolderDto>.toPendingFolders(
    deviceName: (DeviceId) -> String,
): List<PendingFolder> = value.offeredBy.map { (deviceId, offer) ->
    val devId = DeviceId(deviceId)
    val offeredLabel = offer.label.ifBlank { key }
    PendingFolder(
        folderId = key,
        label = offeredLabel,
        offeredBy = devId,
        offeredByName = deviceName(devId),
        time = offer.time.toInstantOrNull(),
    )
}

/**
 * Every folder this device has ignored becomes a declined offer attributed to this device, using
 * the name the caller passes in.
 */
internal fun DeviceConfigDto.toDeclinedOffers(deviceName: String): List<DeclinedFolderOffer> =
    ignoredFolders.map { ignored ->
        val folderId = ignored.id
        DeclinedFolderOffer(
            folderId = folderId,
            label = ignored.label.ifBlank { ignored.id },
            offeredBy = DeviceId(deviceId),
            offeredByName = deviceName,
            time = ignored.time.toInstantOrNull(),
        )
    }

internal fun DbFileDto.toFileInfo(path: String): FileInfo {
    // The global entry is preferred over the local one. When both are null, the size is 0 and the
    // timestamp and author are null.
    val entry = global ?: local
    return FileInfo(
        path = path,
        size = entry?.size ?: 0L,
        modified = entry?.modified.toInstantOrNull(),
        modifiedBy = entry?.modifiedBy?.takeIf { it.isNotBlank() },
    )
}

internal fun FolderErrorDto.toFolderError(): FolderError =
    FolderError(path = path, message = error)

internal fun NeedFileDto.toPendingFile(): PendingFile =
    PendingFile(
        path = name,
        size = size,
        isDirectory = type.contains("DIRECTORY", ignoreCase = true),
        isDeletion = deleted,
    )
