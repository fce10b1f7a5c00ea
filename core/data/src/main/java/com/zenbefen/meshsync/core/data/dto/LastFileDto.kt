/*
 * Serializable record whose fields all default to null when absent from input.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class LastFileDto(
    val at: String? = null,
    val filename: String? = null,
)
