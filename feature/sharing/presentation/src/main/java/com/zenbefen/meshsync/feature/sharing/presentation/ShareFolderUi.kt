/*
 * Holds one folder's id, display label and a caller-supplied device count.
 */
package com.zenbefen.meshsync.feature.sharing.presentation

data class ShareFolderUi(
	val id: String,
	val label: String,
	val deviceCount: Int,
)
