/*
 * Serializable data object route carrying no fields, so serializing it records only its type.
 */
package com.zenbefen.meshsync.app.navigation

import kotlinx.serialization.Serializable

@Serializable
data object SharingRoute
