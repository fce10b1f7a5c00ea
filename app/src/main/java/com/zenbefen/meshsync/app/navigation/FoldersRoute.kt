package com.zenbefen.meshsync.app.navigation

import kotlinx.serialization.Serializable

/** Lista de pastas */
@Serializable data object FoldersRoute
