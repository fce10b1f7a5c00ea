package com.zenbefen.meshsync.feature.folders.presentation.list

import com.zenbefen.meshsync.core.presentation.UiText

/**
 * Detalhe de uma pasta em tela: o snapshot da pasta + os arquivos com erro.
 *
 * Os erros chegam depois do snapshot; por isso o estado carrega
 * [isLoadingErrors], que começa verdadeiro. [loadError] guarda uma falha na
 * *leitura* desses arquivos sem descartar o snapshot já exibido.
 */
data class FolderDetailUi(
    val folder: FolderUi,
    val isLoadingErrors: Boolean = true,
    val errors: List<FolderErrorUi> = emptyList(),
    val errorsTruncated: Boolean = false,
    val loadError: UiText? = null,
) {
    /**
     * Erro sem detalhe: o selo indica ERROR, mas a carga terminou sem falha e
     * não há erros de arquivo nem erro da pasta para exibir.
     */
    val hasNoDetails: Boolean
        get() = folder.badge.kind == FolderBadgeKind.ERROR &&
            !isLoadingErrors && loadError == null &&
            errors.isEmpty() && folder.error == null
}
