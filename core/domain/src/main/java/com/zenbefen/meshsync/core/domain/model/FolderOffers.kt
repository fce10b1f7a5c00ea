/*
 * Joins each pending offer to its local folder and offering device, and keeps only send-receive
 * folders that the device isn't yet a member of. It then groups the devices under each folder in
 * first-seen order, with duplicates removed.
 */
package com.zenbefen.meshsync.core.domain.model

/**
 * Pending offers for send-receive folders that already exist locally, made by
 * known devices that don't share the folder yet, grouped per folder.
 */
fun SyncOverview.knownFolderOffers(): List<KnownFolderOffer> =
    pendingFolders
        .mapNotNull { offer ->
            val folder = folders.firstOrNull { it.id == offer.folderId } ?: return@mapNotNull null
            // Offers naming a folder or device missing from this overview are skipped.
            val device = devices.firstOrNull { it.id == offer.offeredBy } ?: return@mapNotNull null
            if (folder.type == FolderType.SEND_RECEIVE && device.id !in folder.deviceIds) {
                folder to device
            } else {
                null
            }
        }
        .groupBy({ it.first }, { it.second })
        .map { (folder, offeredBy) ->
            KnownFolderOffer(folder, offeredBy.distinctBy { it.id })
        }
