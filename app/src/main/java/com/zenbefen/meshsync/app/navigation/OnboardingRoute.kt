/*
 * Serializable data object route with no arguments; its single instance is the destination itself.
 */
package com.zenbefen.meshsync.app.navigation

import kotlinx.serialization.Serializable

@Serializable
data object OnboardingRoute
