package com.zenbefen.meshsync.feature.files.presentation

/** Resultado exibido após uma importação bem-sucedida. */
data class ShareDone(val copied: Int, val folderLabel: String)
