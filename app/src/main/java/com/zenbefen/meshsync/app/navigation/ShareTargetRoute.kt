/*
 * Parameterless serializable route; data object gives it a readable toString and singleton
 * equality.
 */
package com.zenbefen.meshsync.app.navigation

import kotlinx.serialization.Serializable

@Serializable
data object ShareTargetRoute
