/*
 * Persists the shared app preferences to a properties file and mirrors each value in a StateFlow,
 * so observers see changes immediately. The constructor creates the directory, loads any existing
 * file once, and seeds every flow from it, using defaults for missing keys. Each setter first
 * rewrites the whole file through put and then publishes the new value to its flow, so file and
 * flows agree after every call. The autostart flag lives in the same Properties but has no flow
 * and is read straight from them.
 */
package com.zenbefen.meshsync.desktop

import com.zenbefen.meshsync.core.domain.preferences.AppLanguages
import com.zenbefen.meshsync.core.domain.preferences.AppPreferences
import com.zenbefen.meshsync.core.domain.preferences.ThemeMode
import java.io.File
import java.util.Properties
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * [AppPreferences] backed by a small Java `.properties` file in the MeshSync app-data
 * directory, using plain `java.util.Properties`.
 */
class DesktopAppPreferences(dataDir: File) : AppPreferences {

    private val file = File(dataDir, "preferences.properties")
    private val props = Properties()

    private val _autoAccept: MutableStateFlow<Boolean>
    private val _languageTag: MutableStateFlow<String?>
    private val _themeMode: MutableStateFlow<ThemeMode>
    private val _onboardingCompleted: MutableStateFlow<Boolean>
    private val _lastSeenReleaseNotes: MutableStateFlow<String>

    init {
        dataDir.mkdirs()
        if (file.exists()) file.inputStream().use { props.load(it) }
        // Auto-accept defaults to true when the key is missing or holds anything other than
        // exactly "true" or "false". For example, "TRUE" fails the strict parse and becomes true.
        _autoAccept = MutableStateFlow(props.getProperty(KEY_AUTO_ACCEPT)?.toBooleanStrictOrNull() ?: AppPreferences.DEFAULT_AUTO_ACCEPT_KNOWN_FOLDERS)
        _languageTag = MutableStateFlow(AppLanguages.sanitize(props.getProperty(KEY_LANGUAGE)))
        _themeMode = MutableStateFlow(ThemeMode.fromStored(props.getProperty(KEY_THEME)))
        // Unlike auto-accept, onboarding counts as done only for the exact text "true"; a missing
        // key or any other text means false.
        _onboardingCompleted = MutableStateFlow(props.getProperty(KEY_ONBOARDING) == "true")
        _lastSeenReleaseNotes = MutableStateFlow(props.getProperty(KEY_RELEASE_NOTES) ?: "")
    }

    override val autoAcceptKnownFolders: StateFlow<Boolean> = _autoAccept
    override val languageTag: StateFlow<String?> = _languageTag
    override val themeMode: StateFlow<ThemeMode> = _themeMode
    override val onboardingCompleted: StateFlow<Boolean> = _onboardingCompleted
    override val lastSeenReleaseNotes: StateFlow<String> = _lastSeenReleaseNotes

    override fun setAutoAcceptKnownFolders(enabled: Boolean) {
        put(KEY_AUTO_ACCEPT, enabled.toString())
        _autoAccept.value = enabled
    }

    override fun setLanguageTag(tag: String?) {
        put(KEY_LANGUAGE, tag)
        _languageTag.value = tag
    }

    override fun setThemeMode(mode: ThemeMode) {
        put(KEY_THEME, mode.name)
        _themeMode.value = mode
    }

    override fun setOnboardingCompleted(completed: Boolean) {
        put(KEY_ONBOARDING, completed.toString())
        _onboardingCompleted.value = completed
    }

    override fun setLastSeenReleaseNotes(version: String) {
        put(KEY_RELEASE_NOTES, version)
        _lastSeenReleaseNotes.value = version
    }

    /** Desktop-only: whether the one-time autostart default already ran. */
    var autostartInitialized: Boolean
        get() = props.getProperty(KEY_AUTOSTART_INIT) == "true"
        set(value) = put(KEY_AUTOSTART_INIT, value.toString())

    /**
     * Synchronized so concurrent setters cannot interleave a mutation of props with another
     * thread's store.
     */
    @Synchronized
    private fun put(key: String, value: String?) {
        // A null value deletes the key, so a cleared language tag is absent on the next load
        // rather than saved as text.
        if (value == null) {
            props.remove(key)
        } else {
            props.setProperty(key, value)
        }
        // Every call rewrites the full set of properties, overwriting the file, not only the
        // changed key.
        file.outputStream().use { props.store(it, "MeshSync preferences") }
    }

    private companion object {
        const val KEY_AUTO_ACCEPT = "auto_accept_known_folders"
        const val KEY_ONBOARDING = "onboarding_completed"
        const val KEY_LANGUAGE = "language_tag"
        const val KEY_THEME = "theme_mode"
        const val KEY_RELEASE_NOTES = "last_seen_release_notes"
        const val KEY_AUTOSTART_INIT = "autostart_initialized"
    }
}
