/*
 * Decodes a version payload; the default value lets decoding succeed when the version key is
 * missing.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class SystemVersionDto(
    val version: String = ""
)
