/*
 * Serializable pair where a missing time decodes as null and a missing label takes its default.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class PendingFolderOfferDto(val time: String? = null, val label: String = "")
