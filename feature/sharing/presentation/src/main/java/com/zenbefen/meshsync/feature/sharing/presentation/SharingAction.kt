/*
 * Closed set of user actions: select a device by id, or go back.
 */
package com.zenbefen.meshsync.feature.sharing.presentation

sealed interface SharingAction {
	data class OnSelectDevice(val id: String) : SharingAction
	data object OnBackClick : SharingAction
}
