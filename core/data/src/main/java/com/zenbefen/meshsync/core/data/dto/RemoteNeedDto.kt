/*
 * Serializable wrapper whose files list decodes as null when the field is absent.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.Serializable

@Serializable data class RemoteNeedDto(val files: List<NeedFileDto>? = null)
