/*
 * Lists every user intent the settings screen can send through its onAction callback, as a sealed
 * set so a when over it can be exhaustive.
 */
package com.zenbefen.meshsync.feature.settings.presentation

import com.zenbefen.meshsync.core.domain.preferences.ThemeMode

sealed interface SettingsAction {
    /**
     * Carries the typed text only; persisting it is the separate OnSaveName action.
     */
    data class OnNameChange(val value: String) : SettingsAction
    data object OnSaveName : SettingsAction
    data class OnAutoAcceptChange(val enabled: Boolean) : SettingsAction
    data class OnLanguageChange(val tag: String?) : SettingsAction
    data class OnThemeChange(val mode: ThemeMode) : SettingsAction
    data object OnShowReleaseNotes : SettingsAction
    data object OnDismissReleaseNotes : SettingsAction
    data object OnStart : SettingsAction
    data object OnStop : SettingsAction
    data object OnRestart : SettingsAction
}
