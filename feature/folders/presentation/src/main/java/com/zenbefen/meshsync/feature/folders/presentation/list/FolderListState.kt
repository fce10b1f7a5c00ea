package com.zenbefen.meshsync.feature.folders.presentation.list

import com.zenbefen.meshsync.core.domain.model.CoreState

/**
 * Estado da tela da aba Folders: estado do core, pastas, ofertas pendentes e recusadas,
 * e o detalhe aberto.
 */
data class FolderListState(
    val coreState: CoreState = CoreState.Starting,
    val isLoaded: Boolean = false,
    val folders: List<FolderUi> = emptyList(),
    val offers: List<FolderOfferUi> = emptyList(),
    val declinedOffers: List<FolderOfferUi> = emptyList(),
    /** Pasta cujo detalhe está aberto, ou `null` quando a lista é exibida. */
    val detail: FolderDetailUi? = null,
)
