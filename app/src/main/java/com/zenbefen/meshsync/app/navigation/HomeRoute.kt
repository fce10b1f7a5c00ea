package com.zenbefen.meshsync.app.navigation

import kotlinx.serialization.Serializable

/** Início */
@Serializable data object HomeRoute
