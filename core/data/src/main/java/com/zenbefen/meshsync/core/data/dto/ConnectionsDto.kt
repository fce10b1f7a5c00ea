/*
 * Serializable string-keyed map of connection states, empty when the field is missing.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class ConnectionsDto(
    val connections: Map<String, ConnectionDto> = emptyMap()
)
