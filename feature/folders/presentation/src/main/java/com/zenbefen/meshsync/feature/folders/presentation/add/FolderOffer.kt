/*
 * Immutable value pairing a folder id and label with a device id.
 */
package com.zenbefen.meshsync.feature.folders.presentation.add

data class FolderOffer(
    val folderId: String,
    val label: String,
    val deviceId: String,
)
