/*
 * Wraps the error list; an absent errors key decodes as null.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
internal data class FolderErrorsDto(
    val errors: List<FolderErrorDto>? = null,
)
