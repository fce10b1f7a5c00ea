/*
 * Serializable completion report; missing fields decode as fully complete with zero bytes needed.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class CompletionDto(
    val completion: Double = 100.0,
    val needBytes: Long = 0
)
