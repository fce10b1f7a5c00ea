/*
 * Serializable file record whose defaults let decoding succeed when name, size, or modification
 * fields are absent.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class DbFileEntryDto(
    val name: String = "",
    val size: Long = 0,
    val modified: String? = null,
    val modifiedBy: String? = null
)
