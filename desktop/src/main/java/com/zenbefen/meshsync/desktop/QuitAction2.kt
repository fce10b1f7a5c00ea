/*
 * Bundles the scope, core, single-instance guard and application scope into a callable object, so
 * quit can be passed around as a plain () -> Unit.
 */
package com.zenbefen.meshsync.desktop

import androidx.compose.ui.window.ApplicationScope
import com.zenbefen.meshsync.desktop.core.DesktopSyncthingCore
import kotlinx.coroutines.CoroutineScope

class QuitAction2(
    private val scope: CoroutineScope,
    private val core: DesktopSyncthingCore,
    private val instance: SingleInstance,
    private val appScope: ApplicationScope,
) : () -> Unit {
    override fun invoke() = quit(scope, core, instance, appScope)
}
