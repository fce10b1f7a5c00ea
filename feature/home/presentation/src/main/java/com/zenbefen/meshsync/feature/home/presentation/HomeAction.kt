/*
 * User intents raised by the home screen; each case is a payload-free data object, so handlers
 * match on the case alone.
 */
package com.zenbefen.meshsync.feature.home.presentation

sealed interface HomeAction {
    data object OnResolveConflicts : HomeAction
    data object OnShowSharing : HomeAction
    data object OnOpenDevices : HomeAction
    data object OnOpenFolders : HomeAction

    /** Liga o daemon Syncthing. */
    data object OnStartCore : HomeAction
}
