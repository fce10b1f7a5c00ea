/*
 * Defines the closed set of user actions on the folder list screen. Events without data, such as
 * refresh, dismiss or start-core, are singleton data objects. Actions about one folder carry its
 * id. Offer actions carry the whole FolderOfferUi.
 */
package com.zenbefen.meshsync.feature.folders.presentation.list

/**
 * Because it is sealed, all subtypes live in this file, so a when over these actions can be
 * exhaustive without an else branch. Adding a subtype forces every such when to handle it.
 */
sealed interface FolderListAction {
    /** Recarrega o detalhe da pasta aberta. */
    data object OnRefreshDetail : FolderListAction

    /** Abre o detalhe da pasta de [id]. */
    data class OnFolderClick(
        val id: String,
    ) : FolderListAction

    /** Fecha o detalhe de uma pasta, voltando pra lista. */
    data object OnDismissDetail : FolderListAction

    /** Abre a tela de conflitos. */
    data object OnOpenConflictsClick : FolderListAction

    /** Abre a tela de compartilhar. */
    data object OnOpenSharingClick : FolderListAction

    /** Toque no botão "Adicionar". */
    data object OnAddClick : FolderListAction

    /** Abre a tela de navegação de arquivos. */
    data object OnBrowseFilesClick : FolderListAction

    /** "Ignorar" no item de [id]. */
    data class OnIgnoreClick(
        val id: String,
    ) : FolderListAction

    /** "Aceitar" uma oferta de pasta. */
    data class OnAcceptOffer(
        val offer: FolderOfferUi,
    ) : FolderListAction

    /** "Ignorar" uma oferta de pasta. */
    data class OnDismissOffer(
        val offer: FolderOfferUi,
    ) : FolderListAction

    /** "Aceitar" uma oferta que já havia sido recusada antes. */
    data class OnAcceptDeclinedOffer(
        val offer: FolderOfferUi,
    ) : FolderListAction

    /** Pede o início do `Core`. */
    data object OnStartCore : FolderListAction
}
