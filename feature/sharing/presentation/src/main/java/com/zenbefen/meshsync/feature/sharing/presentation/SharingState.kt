/*
 * Holds what the sharing screen draws: core status, devices, folders, the device-to-folder share
 * map and the selection.
 */
package com.zenbefen.meshsync.feature.sharing.presentation

import com.zenbefen.meshsync.core.domain.model.CoreState
import com.zenbefen.meshsync.core.presentation.UiText

data class SharingState(
	val coreState: CoreState = CoreState.Starting,
	val devices: List<ShareDeviceUi> = emptyList(),
	val folders: List<ShareFolderUi> = emptyList(),
	/** deviceId -> set de ids de pasta compartilhados. */
	val links: Map<String, Set<String>> = emptyMap(),
	val selectedId: String? = null,
	/** Observação sobre o dispositivo selecionado. */
	val selectedNote: UiText? = null,
) {

	/**
	 * Null when selectedId is null or names no device in the list.
	 */
	val selected: ShareDeviceUi?
		get() = devices.firstOrNull { it.id == selectedId }

	/** Pastas compartilhadas com o dispositivo selecionado. */
	val selectedFolders: List<ShareFolderUi>
		get() {
			// A null or unknown selectedId finds no entry and falls back to an empty set, giving
			// an empty list; matches keep the folders' order.
			val ids = links[selectedId] ?: emptySet()
			return folders.filter { it.id in ids }
		}
}
