/*
 * Typed, serializable navigation destination that carries the id of a text conflict.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation

import kotlinx.serialization.Serializable

@Serializable data class TextConflictRoute(val conflictId: String)
