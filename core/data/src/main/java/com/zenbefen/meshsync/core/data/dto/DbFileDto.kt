/*
 * Serializable holder pairing an optional global entry with an optional local one.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class DbFileDto(
    val global: DbFileEntryDto? = null,
    val local: DbFileEntryDto? = null
)
