package com.zenbefen.meshsync.app.navigation

import kotlinx.serialization.Serializable

/**
 * The Add Device route, with an optional device id and an optional name.
 */
@Serializable
data class AddDeviceRoute(val deviceId: String? = null, val name: String? = null)
