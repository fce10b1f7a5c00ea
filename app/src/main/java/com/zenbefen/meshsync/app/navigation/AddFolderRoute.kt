package com.zenbefen.meshsync.app.navigation

import kotlinx.serialization.Serializable

/**
 * Fluxo de adicionar pasta
 *
 * @param offeredFolderId id da pasta oferecida
 * @param offeredLabel label sugerido
 * @param offeredBy nome do peer que ofereceu
 * @param path caminho pré-preenchido
 */
@Serializable data class AddFolderRoute(
    val offeredFolderId: String? = null,
    val offeredLabel: String? = null,
    val offeredBy: String? = null,
    val path: String? = null
)
