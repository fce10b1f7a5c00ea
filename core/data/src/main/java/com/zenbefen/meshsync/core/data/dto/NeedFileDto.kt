/*
 * Serializable file record; absent fields decode to empty text, zero, or false.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class NeedFileDto(
    val name: String = "",
    val size: Long = 0,
    val type: String = "",
    val deleted: Boolean = false,
)
