/*
 * One path with its error text; either JSON key may be omitted.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
internal data class FolderErrorDto(
    val path: String = "",
    val error: String = "",
)
