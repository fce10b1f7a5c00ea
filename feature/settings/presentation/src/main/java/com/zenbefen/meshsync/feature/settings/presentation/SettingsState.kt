/*
 * Holds one immutable snapshot of the settings screen: node status, identity, version strings,
 * preference choices and an optional error. The name field shows the pending edit when there is
 * one, otherwise the saved name, and whether saving is allowed is derived from those same fields.
 */
package com.zenbefen.meshsync.feature.settings.presentation

import com.zenbefen.meshsync.core.domain.model.CoreState
import com.zenbefen.meshsync.core.domain.preferences.AppLanguages
import com.zenbefen.meshsync.core.domain.preferences.AppPreferences
import com.zenbefen.meshsync.core.domain.preferences.ThemeMode
import com.zenbefen.meshsync.core.presentation.UiText

/**
 * Defaults describe the screen before any data loads: the core is still starting, the text fields
 * are empty, auto-accept is on, the theme follows the system, and every supported language is
 * offered.
 */
data class SettingsState(
    val coreState: CoreState = CoreState.Starting,
    val myId: String = "",
    val savedName: String = "",
    /** null = not editing; otherwise the in-progress edit value. */
    val nameInput: String? = null,
    val version: String = "",
    val appVersion: String = "",
    val isSaving: Boolean = false,
    val nameSaved: Boolean = false,
    val autoAcceptKnownFolders: Boolean = AppPreferences.DEFAULT_AUTO_ACCEPT_KNOWN_FOLDERS,
    val languageTag: String? = null,
    val languages: List<String> = AppLanguages.supported,
    val themeMode: ThemeMode = ThemeMode.System,
    val showReleaseNotes: Boolean = false,
    val error: UiText? = null,
) {
    /** What the name field should display. */
    val name: String get() = nameInput ?: savedName

    /**
     * With savedName "Ana", an input of "Ana", "  " or null gives false, and so does "Bo" while a
     * save is running.
     */
    val canSaveName: Boolean
        get() = !isSaving && nameInput != null && nameInput.isNotBlank() && nameInput != savedName
}
