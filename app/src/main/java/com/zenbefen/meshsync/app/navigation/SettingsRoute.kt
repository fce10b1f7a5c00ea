/*
 * Serializable argument-free route; being a data object, every reference is the same instance.
 */
package com.zenbefen.meshsync.app.navigation

import kotlinx.serialization.Serializable

@Serializable
data object SettingsRoute
