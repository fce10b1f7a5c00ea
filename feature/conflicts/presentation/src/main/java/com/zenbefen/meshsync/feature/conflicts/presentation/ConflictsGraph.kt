package com.zenbefen.meshsync.feature.conflicts.presentation

import kotlinx.serialization.Serializable

/** Nested graph for conflict-resolution routes. */
@Serializable
data object ConflictsGraph
