package com.zenbefen.meshsync.core.domain.model

/**
 * Um arquivo pendente de uma pasta, com o que o aplicativo precisa para exibi-lo.
 */
data class PendingFile(
    /** O caminho do arquivo, relativo à raiz da pasta. */
    val path: String,
    /** O tamanho, em bytes, do arquivo. */
    val size: Long,
    /** Se a entrada é uma pasta. */
    val isDirectory: Boolean,
    /** Se a entrada representa uma remoção, não um arquivo a receber. */
    val isDeletion: Boolean,
)
