/*
 * Decodes a status payload, mapping its JSON key myID onto the property myId.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SystemStatusDto(
    @SerialName("myID") val myId: String
)
