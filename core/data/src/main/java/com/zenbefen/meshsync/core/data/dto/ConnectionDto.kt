/*
 * Serializable connection state; defaults let missing fields decode as disconnected and unpaused.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class ConnectionDto(
    val connected: Boolean = false,
    val paused: Boolean = false,
    val address: String = ""
)
