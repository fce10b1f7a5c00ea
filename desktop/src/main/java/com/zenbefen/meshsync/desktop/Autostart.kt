/*
 * Decides how MeshSync registers itself to start at login. forCurrentOs resolves the OS and the
 * launcher path, and returns a platform implementation only when both are usable; otherwise it
 * returns the no-op NoAutostart. Callers then read and toggle the choice through isEnabled and
 * setEnabled.
 */
package com.zenbefen.meshsync.desktop

/**
 * Optional "run MeshSync when this computer starts" switch.
 * The OS-specific implementations live in [WindowsAutostart] and [MacAutostart]; [NoAutostart]
 * is used when there's no packaged launcher to register (plain development runs) or the
 * [HostOs] isn't recognized.
 */
interface Autostart {
    val isEnabled: Boolean
    fun setEnabled(enabled: Boolean)

    companion object {
        /** Launch argument that marks a start meant to begin minimized. */
        const val MINIMIZED_FLAG = "--minimized"

        /**
         * Best-effort path of the app's own launcher: the command of the current process. When the
         * app runs from a packaged launcher it is that launcher `.exe`; under `mvn exec:exec` it is the
         * `java` executable, which we reject, and autostart becomes a no-op since there is nothing
         * meaningful to register.
         */
        fun currentLauncher(): String? = ProcessHandle.current().info().command().orElse(null)
            // Also reject the packaged runtime's javaw.exe when matching the binary file name.
            ?.takeIf { !it.substringAfterLast('\\').substringAfterLast('/').startsWith("java", ignoreCase = true) }

        fun forCurrentOs(os: HostOs = HostOs.current(), launcher: String? = currentLauncher()): Autostart {
            // The launcher is checked before the OS, so a missing or rejected launcher gives
            // NoAutostart even on Windows or macOS. For example, a process command ending in
            // java.exe makes currentLauncher return null.
            val target = launcher ?: return NoAutostart
            return when (os) {
                HostOs.Windows -> WindowsAutostart(target)
                HostOs.MacOs -> MacAutostart(target)
                HostOs.Other -> NoAutostart
            }
        }
    }
}
