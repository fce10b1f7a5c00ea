package com.zenbefen.meshsync.feature.files.presentation

/** Pasta para a qual o usuário pode importar o item recebido (UI puro). */
data class ShareFolderUi(
    val id: String,
    val label: String,
    val path: String,
    val paused: Boolean,
)
