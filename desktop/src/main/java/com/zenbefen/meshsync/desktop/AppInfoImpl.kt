/*
 * Supplies the shared AppInfo interface with the version string passed in at construction.
 */
package com.zenbefen.meshsync.desktop

import com.zenbefen.meshsync.core.domain.preferences.AppInfo

/** Exposes the app version to the shared UI. */
internal class AppInfoImpl(appVersion: String) : AppInfo {
    override val version = appVersion
}
