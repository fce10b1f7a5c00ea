/*
 * Declares a single read-only version string that implementations supply for display.
 */
package com.zenbefen.meshsync.core.domain.preferences

/**
 * The app's own version, exposed so the presentation layer can display it.
 */
interface AppInfo {
    val version: String
}
