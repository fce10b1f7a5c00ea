/*
 * Serializable body holding one list of strings, which decoding requires because it has no
 * default.
 */
package com.zenbefen.meshsync.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class SetIgnoresDto(val ignore: List<String>)
