/*
 * Works out where MeshSync keeps per-user data and where its bundled Syncthing binary sits. The
 * OS, environment and system properties come in as default parameters, so tests can supply their
 * own.
 */
package com.zenbefen.meshsync.desktop

import java.io.File

/**
 * Desktop persistence layout:
 *
 * ```
 * <dataDir>/           per-user app data
 * <resourcesDir>/      the folder given to compose.application.resources.dir
 *   syncthing[.exe]    the Syncthing binary
 * ```
 *
 * `dataDir` defaults (in [dataDir]) to the standard per-user application data directory:
 * `%LOCALAPPDATA%\MeshSync` on Windows, `~/Library/Application Support/MeshSync` on macOS,
 * `~/.local/share/MeshSync` elsewhere.
 */
object DesktopPaths {

    /** The per-user data directory for `os`; `%LOCALAPPDATA%` is injectable for tests. */
    fun dataDir(
        os: HostOs = HostOs.current(),
        env: (String) -> String? = System::getenv,
        home: File = File(System.getProperty("user.home")),
    ): File {
        val base = when (os) {
            HostOs.Windows -> env("LOCALAPPDATA")?.takeIf { it.isNotBlank() }?.let(::File)
                ?: File(home, ".local/share")
            HostOs.MacOs -> File(home, "Library/Application Support")
            HostOs.Other -> File(home, ".local/share")
        }
        // Every OS appends the same MeshSync folder to its base.
        return File(base, "MeshSync")
    }

    /**
     * The platform's Syncthing binary, resolved against the directory exposed through the
     * `compose.application.resources.dir` system property; the relative fallback covers runs
     * that don't set it (plain development).
     */
    fun syncthingBinary(
        os: HostOs = HostOs.current(),
        resourcesDir: String? = System.getProperty("compose.application.resources.dir"),
    ): File {
        val fileName = if (os == HostOs.Windows) "syncthing.exe" else "syncthing"
        // Without the property, the directory is relative to the working directory:
        // resources/macos-arm64 on macOS and resources/windows-x64 for every other OS.
        val dir = resourcesDir ?: if (os == HostOs.MacOs) "resources/macos-arm64" else "resources/windows-x64"
        return File(dir, fileName)
    }
}
