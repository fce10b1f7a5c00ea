/*
 * Defines the observable user settings, each exposed as a StateFlow paired with a setter for that
 * value. Readers collect the flows and always get a current value, while writers call the matching
 * set method. onboardingCompleted and lastSeenReleaseNotes have the same shape as the inputs
 * ReleaseNotesPolicy takes.
 */
package com.zenbefen.meshsync.core.domain.preferences

import kotlinx.coroutines.flow.StateFlow

interface AppPreferences {
    /** Whether or not folders from already-paired devices are added automatically. */
    val autoAcceptKnownFolders: StateFlow<Boolean>

    /** Language override: a member of [AppLanguages.supported], or null to follow the system. */
    val languageTag: StateFlow<String?>

    val themeMode: StateFlow<ThemeMode>
    val onboardingCompleted: StateFlow<Boolean>

    /** Last app version whose release notes were seen ("" = none yet). */
    val lastSeenReleaseNotes: StateFlow<String>

    fun setAutoAcceptKnownFolders(enabled: Boolean)

    /**
     * Passing null clears the override, so the system language applies again.
     */
    fun setLanguageTag(tag: String?)

    fun setThemeMode(mode: ThemeMode)

    fun setOnboardingCompleted(completed: Boolean)

    fun setLastSeenReleaseNotes(version: String)

    companion object {
        // Auto-accept is on unless the user turns it off.
        const val DEFAULT_AUTO_ACCEPT_KNOWN_FOLDERS = true
    }
}
