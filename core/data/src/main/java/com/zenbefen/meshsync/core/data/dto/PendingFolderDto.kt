/*
 * Serializable pending-folder record mapping string keys to offer details, defaulting to an empty
 * map when absent.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class PendingFolderDto(
    val offeredBy: Map<String, PendingFolderOfferDto> = emptyMap(),
)
