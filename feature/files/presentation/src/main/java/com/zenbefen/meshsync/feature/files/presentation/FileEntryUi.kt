package com.zenbefen.meshsync.feature.files.presentation

/** UI model for a single entry in the file browser. */
data class FileEntryUi(
    val path: String,
    val name: String,
    val isDirectory: Boolean,
    val isShared: Boolean,
    val size: String,
    val selected: Boolean,
)
