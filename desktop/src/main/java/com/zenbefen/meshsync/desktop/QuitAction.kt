/*
 * Wraps quit in a no-argument function object holding the coroutine scope, sync core,
 * single-instance guard and Compose application scope for callers to invoke.
 * Bundles the scope, core, single-instance guard and application scope into a callable object, so
 * quit can be passed around as a plain () -> Unit.
 */
package com.zenbefen.meshsync.desktop

import androidx.compose.ui.window.ApplicationScope
import com.zenbefen.meshsync.desktop.core.DesktopSyncthingCore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class QuitAction(
    private val scope: CoroutineScope,
    private val core: DesktopSyncthingCore,
    private val instance: SingleInstance,
    private val appScope: ApplicationScope,
) : () -> Unit {
    override fun invoke() = quit(scope, core, instance, appScope)
}

/**
 * Quits by fully tearing down the core (blocking until it has stopped), then releasing the
 * instance lock and ending the application.
 */
internal fun quit(
    scope: CoroutineScope,
    core: DesktopSyncthingCore,
    instance: SingleInstance,
    appScope: ApplicationScope,
) {
    scope.launch(Dispatchers.IO) {
        // Runs on the IO dispatcher because it blocks until the core stops. The instance
        // lock is released only after that, and exitApplication comes last.
        core.shutdownAndWait()
        instance.close()
        appScope.exitApplication()
    }
}
