/*
 * Drives a settings screen by merging Syncthing core status, the device overview, stored
 * preferences and local edit state into one observable state, and by routing user actions to the
 * preferences store, the core controls or a name save. Unsaved input lives in a private mutable
 * flow. Preference and core changes reach the screen only when their own flows emit. Saving the
 * name runs in the view model scope and resets the edit state on success.
 */
package com.zenbefen.meshsync.feature.settings.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenbefen.meshsync.core.domain.preferences.AppInfo
import com.zenbefen.meshsync.core.domain.preferences.AppLanguages
import com.zenbefen.meshsync.core.domain.preferences.AppPreferences
import com.zenbefen.meshsync.core.domain.repository.SyncthingCore
import com.zenbefen.meshsync.core.domain.repository.SyncthingRepository
import com.zenbefen.meshsync.core.domain.util.Result
import com.zenbefen.meshsync.core.presentation.toUiText
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val repository: SyncthingRepository,
    private val core: SyncthingCore,
    private val preferences: AppPreferences,
    private val appInfo: AppInfo,
) : ViewModel() {

    /**
     * Screen-local state that is never persisted: typed name, saving flag, saved confirmation,
     * release-notes visibility and last error.
     */
    private val edit = MutableStateFlow(Edit())

    /**
     * Six sources are grouped into three inner flows so that a typed combine overload applies. A
     * null overview yields empty device id, name and version. WhileSubscribed(5_000) keeps the
     * sources collected for five seconds after the last collector leaves.
     */
    val state: StateFlow<SettingsState> = combine(
        combine(core.state, repository.overview, edit) { core, overview, e -> Triple(core, overview, e) },
        preferences.autoAcceptKnownFolders,
        combine(preferences.languageTag, preferences.themeMode) { lang, theme -> lang to theme },
    ) { (coreState, overview, e), autoAccept, (lang, theme) ->
        SettingsState(
            coreState = coreState,
            myId = overview?.myId?.value.orEmpty(),
            savedName = overview?.myName.orEmpty(),
            nameInput = e.nameInput,
            version = overview?.version.orEmpty(),
            appVersion = appInfo.version,
            isSaving = e.isSaving,
            nameSaved = e.saved,
            autoAcceptKnownFolders = autoAccept,
            languageTag = lang,
            themeMode = theme,
            showReleaseNotes = e.showReleaseNotes,
            error = e.error,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), SettingsState())

    fun onAction(action: SettingsAction) {
        when (action) {
            is SettingsAction.OnNameChange -> edit.update {
                // Typing clears the saved confirmation and any error, so stale feedback never sits
                // beside new input.
                it.copy(nameInput = action.value, saved = false, error = null)
            }
            SettingsAction.OnSaveName -> saveName()
            is SettingsAction.OnAutoAcceptChange -> preferences.setAutoAcceptKnownFolders(action.enabled)
            is SettingsAction.OnLanguageChange -> preferences.setLanguageTag(
                AppLanguages.sanitize(action.tag),
            )
            is SettingsAction.OnThemeChange -> preferences.setThemeMode(action.mode)
            SettingsAction.OnShowReleaseNotes -> edit.update { it.copy(showReleaseNotes = true) }
            SettingsAction.OnDismissReleaseNotes -> edit.update { it.copy(showReleaseNotes = false) }
            // Start, stop and restart are delegated directly; the resulting status reaches the
            // screen only through core.state.
            SettingsAction.OnStart -> core.start()
            SettingsAction.OnStop -> core.stop()
            SettingsAction.OnRestart -> core.restart()
        }
    }

    private fun saveName() {
        // A null input means nothing was typed, so no save is attempted.
        val name = edit.value.nameInput?.trim() ?: return
        viewModelScope.launch {
            // Clears the previous error before the request so only the current attempt's outcome
            // is shown.
            edit.update { it.copy(isSaving = true, error = null) }
            when (val result = repository.setMyName(name)) {
                is Result.Success -> edit.update {
                    // A fresh Edit keeps only the release-notes flag, so the typed input and
                    // saving flag return to their defaults while saved becomes true.
                    Edit(showReleaseNotes = it.showReleaseNotes, saved = true)
                }
                is Result.Failure -> edit.update {
                    // On failure the typed input is kept, so the user can correct it and retry.
                    it.copy(isSaving = false, error = result.error.toUiText())
                }
            }
        }
    }
}
