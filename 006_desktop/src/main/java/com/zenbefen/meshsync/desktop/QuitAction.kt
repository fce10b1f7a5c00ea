/*
 * Wraps quit in a no-argument function object holding the coroutine scope, sync core,
 * single-instance guard and Compose application scope for callers to invoke.
 */
package com.zenbefen.meshsync.desktop

import androidx.compose.ui.window.ApplicationScope
import com.zenbefen.meshsync.desktop.core.DesktopSyncthingCore
import kotlinx.coroutines.CoroutineScope

class QuitAction(
    private val scope: CoroutineScope,
    private val core: DesktopSyncthingCore,
    private val instance: SingleInstance,
    private val appScope: ApplicationScope,
) : () -> Unit {
    override fun invoke() = quit(scope, core, instance, appScope)
}
