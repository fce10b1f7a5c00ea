/*
 * Holds the file browser screen's immutable state. Selection mode and which actions are enabled
 * are derived on every read instead of being stored. Because selection is a flag on each entry,
 * these properties rescan the entries list each time they are accessed.
 */
package com.zenbefen.meshsync.feature.files.presentation

import com.zenbefen.meshsync.core.presentation.UiText

/**
 * Both root and directory default to empty, so a fresh state reports atRoot as true until a
 * location is loaded.
 */
data class FilesState(
    val root: String = "",
    /** Diretório atual. Igual a [root] quando na raiz. */
    val directory: String = "",
    val entries: List<FileEntryUi> = emptyList(),
    val isLoading: Boolean = true,
    /** Itens aguardando colagem. null = vazio. */
    val clipboard: FileClipboard? = null,
    val dialog: FilesDialog? = null,
    val error: UiText? = null,
) {
    /** Itens marcados (modo seleção). */
    val selection: List<FileEntryUi> get() = entries.filter { it.selected }

    /** Modo seleção ativo quando há algo marcado. */
    val isSelecting: Boolean get() = entries.any { it.selected }

    /** Compartilhar só vale para uma seleção não vazia sem pastas. */
    val canShare: Boolean get() = selection.let { it.isNotEmpty() && it.none { entry -> entry.isDirectory } }

    /**
     * Rename needs exactly one marked entry, whether file or folder; zero or several marked
     * entries disable it.
     */
    val canRename: Boolean get() = selection.size == 1

    /** Sincronizar só vale para UMA pasta que ainda não é compartilhada. */
    val canSync: Boolean get() = selection.singleOrNull()?.let { it.isDirectory && !it.isShared } ?: false

    /** Estamos na raiz (não dá para subir). */
    val atRoot: Boolean get() = directory == root
}
