/*
 * Argument-free serializable route; its one shared instance serves every navigation to it.
 */
package com.zenbefen.meshsync.app.navigation

import kotlinx.serialization.Serializable

@Serializable data object FilesRoute
