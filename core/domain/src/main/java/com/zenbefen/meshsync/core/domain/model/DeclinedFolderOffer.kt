/*
 * Records a folder offer that another device made and that was declined, keeping who offered it,
 * its label and when.
 */
package com.zenbefen.meshsync.core.domain.model

import kotlin.time.Instant

data class DeclinedFolderOffer(
    /** Folder ID of the declined offer. */
    val folderId: String,
    /** Offered label. */
    val label: String,
    /** Device that offered the folder. */
    val offeredBy: DeviceId,
    /** Display name of the offering device. */
    val offeredByName: String,
    /** Offer time, if known. */
    val time: Instant?,
)
