/*
 * An Autostart that always reports disabled and ignores every request to change it.
 */
package com.zenbefen.meshsync.desktop

/** A no-op [Autostart] for when login launch is unavailable on the platform. */
object NoAutostart : Autostart {
    override val isEnabled: Boolean
        get() = false

    override fun setEnabled(enabled: Boolean) = Unit
}
