/*
 * The things a screen asks of the host platform: scanning a QR code, picking a folder, the default
 * root for new folders, storage access, and sharing files. Each platform implements the interface
 * once; the app provides the instance through LocalPlatformActions, so screens read it from
 * composition instead of passing it down.
 */
package com.zenbefen.meshsync.core.presentation

import androidx.compose.runtime.staticCompositionLocalOf

interface PlatformActions {
    /** Scans a QR code and hands its text to [onResult], or null when nothing was scanned. */
    fun scanQrCode(onResult: (String?) -> Unit)

    /** Lets the user pick a folder and hands its absolute path to [onResult], or null on cancel. */
    fun pickFolder(onResult: (String?) -> Unit)

    /** The directory new folders start in. */
    val defaultFolderRoot: String

    /** Asks the user for access to shared storage. */
    fun requestStorageAccess()

    /** Whether the app may read and write shared storage. */
    fun hasStorageAccess(): Boolean

    /** Hands the files at [paths] to the platform's share or reveal action. */
    fun shareFiles(paths: List<String>)
}

/** The platform actions of the running app; App provides them at the root of the composition. */
val LocalPlatformActions = staticCompositionLocalOf<PlatformActions> {
    error("No PlatformActions provided")
}
