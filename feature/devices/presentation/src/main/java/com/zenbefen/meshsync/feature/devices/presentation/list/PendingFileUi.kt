package com.zenbefen.meshsync.feature.devices.presentation.list

/** A single pending file, listed in a [PendingFolderUi]. */
data class PendingFileUi(val path: String, val size: String?, val isDirectory: Boolean, val isDeletion: Boolean)
