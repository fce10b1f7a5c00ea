/*
 * Serializable route value whose only field is a conflict id string.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation

import kotlinx.serialization.Serializable

@Serializable
data class BinaryConflictRoute(val conflictId: String)
