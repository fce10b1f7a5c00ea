/*
 * Serializable event record; only its id is read, to ask for the events after it.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class EventDto(
    val id: Long,
    val type: String = "",
)
