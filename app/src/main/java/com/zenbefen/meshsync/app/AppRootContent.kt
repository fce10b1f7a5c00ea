package com.zenbefen.meshsync.app

import androidx.compose.runtime.Composable

/**
 * Root content of the app: hosts the navigation graph.
 */
internal val appRootContent: @Composable () -> Unit = {
    AppNavHost()
}
