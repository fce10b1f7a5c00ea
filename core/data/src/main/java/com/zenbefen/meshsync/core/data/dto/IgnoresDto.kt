/*
 * Serializable ignore patterns of a folder; ignore is null when the folder has no ignore file.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class IgnoresDto(val ignore: List<String>? = null)
