/*
 * Serializable folder statistics whose optional lastFile defaults to null when absent.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class FolderStatsDto(
    val lastFile: LastFileDto? = null
)
