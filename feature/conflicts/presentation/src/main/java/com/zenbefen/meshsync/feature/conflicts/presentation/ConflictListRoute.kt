/*
 * Serializable route with no arguments; as a data object, it has exactly one instance.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation

import kotlinx.serialization.Serializable

@Serializable
data object ConflictListRoute
