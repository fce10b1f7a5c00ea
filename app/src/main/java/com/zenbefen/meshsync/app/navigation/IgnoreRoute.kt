/*
 * Serializable route value whose only data is folderId, so each folder yields a distinct
 * destination.
 */
package com.zenbefen.meshsync.app.navigation

import kotlinx.serialization.Serializable

@Serializable
data class IgnoreRoute(val folderId: String)
