/*
 * Serializable singleton route with no arguments, so every navigation to it is identical.
 */
package com.zenbefen.meshsync.app.navigation

import kotlinx.serialization.Serializable

@Serializable data object DevicesRoute
