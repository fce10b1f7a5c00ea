/*
 * Renders the settings tab and hands every user intent back as a SettingsAction. SettingsRoot
 * collects the ViewModel's state and passes it into the stateless SettingsScreen, which draws its
 * panels only from SettingsState. The panels are node status and controls, device name and ID,
 * folder auto-accept, theme, language and a closing history callout. Start, stop, renaming and
 * preference changes all go out through onAction, so nothing changes until new state comes back
 * down. Copying the device ID is the one effect the UI performs itself, writing straight to the
 * clipboard.
 */
package com.zenbefen.meshsync.feature.settings.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenbefen.meshsync.core.designsystem.components.NgButton
import com.zenbefen.meshsync.core.designsystem.components.NgButtonStyle
import com.zenbefen.meshsync.core.designsystem.components.NgCallout
import com.zenbefen.meshsync.core.designsystem.components.NgPanel
import com.zenbefen.meshsync.core.designsystem.components.NgScreen
import com.zenbefen.meshsync.core.designsystem.components.NgSectionLabel
import com.zenbefen.meshsync.core.designsystem.components.NgSegment
import com.zenbefen.meshsync.core.designsystem.components.NgSegmentedRow
import com.zenbefen.meshsync.core.designsystem.components.NgStatusLabel
import com.zenbefen.meshsync.core.designsystem.components.NgTextField
import com.zenbefen.meshsync.core.designsystem.components.NgTopBar
import com.zenbefen.meshsync.core.designsystem.components.SyncStatus
import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.core.designsystem.theme.SyncthingTheme
import com.zenbefen.meshsync.core.domain.model.CoreState
import com.zenbefen.meshsync.core.domain.preferences.ThemeMode
import com.zenbefen.meshsync.core.presentation.CoreStatusCallout
import com.zenbefen.meshsync.core.presentation.ReleaseNotes
import com.zenbefen.meshsync.core.presentation.ReleaseNotesDialog
import com.zenbefen.meshsync.feature.settings.presentation.resources.*
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel

/**
 * Gets its ViewModel from Koin by default, but a caller can pass one in instead.
 */
@Composable
fun SettingsRoot(
    tabBar: @Composable () -> Unit,
    viewModel: SettingsViewModel = koinViewModel(),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, and each
    // new state it emits recomposes SettingsScreen.
    val state by viewModel.state.collectAsStateWithLifecycle()
    SettingsScreen(state = state, tabBar = tabBar, onAction = viewModel::onAction)
}

/**
 * Stateless: what is shown comes only from state, and every change goes out through onAction, so a
 * preview can pass onAction = {} and get a screen that does nothing.
 */
@Composable
fun SettingsScreen(
    state: SettingsState,
    tabBar: @Composable () -> Unit,
    onAction: (SettingsAction) -> Unit,
) {
    val c = NgTheme.colors
    // The clipboard CompositionLocal has to be read here in composable scope, because the Copy
    // button's onClick lambda runs outside composition later.
    val clipboard: ClipboardManager = LocalClipboardManager.current

    NgScreen(
        topBar = { NgTopBar(title = stringResource(Res.string.settings_title)) },
        bottomBar = tabBar,
    ) {
        // Node status callout, hidden while the core is Running or deliberately Stopped.
        if (state.coreState != CoreState.Running && state.coreState != CoreState.Stopped)
            // The callout shows for every state other than Running and Stopped, such as Starting.
            // Its start callback sends the same OnStart action as the panel's Start button.
            CoreStatusCallout(
                state = state.coreState,
                onStart = { onAction(SettingsAction.OnStart) },
            )

        NgPanel(Modifier.fillMaxWidth()) {
            // Sync section label with the node's status badge.
            Row(verticalAlignment = Alignment.CenterVertically) {
                NgSectionLabel(stringResource(Res.string.settings_sync), modifier = Modifier.weight(1f))
                // Maps the core state to a badge and a label. For example, Starting becomes the
                // Syncing badge with the "starting" text, and any state that is not Running,
                // Starting or Stopped falls to the Error badge.
                val (status, label) = when (state.coreState) {
                    CoreState.Running -> SyncStatus.Connected to Res.string.settings_state_running
                    CoreState.Starting -> SyncStatus.Syncing to Res.string.settings_state_starting
                    CoreState.Stopped -> SyncStatus.Paused to Res.string.settings_state_stopped
                    else -> SyncStatus.Error to Res.string.settings_state_error
                }
                NgStatusLabel(status, stringResource(label))
            }

            // The installed app version, with a release-notes button when a bundled
            // note exists for it; the notes open in a dialog.
            if (state.appVersion.isNotEmpty()) {
                // Keyed on appVersion, so the lookup runs again only when the version changes, not
                // on every recomposition. A null result hides both the button and the dialog.
                val notes = remember(state.appVersion) { ReleaseNotes.forVersion(state.appVersion) }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = stringResource(Res.string.settings_app_version, state.appVersion),
                        modifier = Modifier.weight(1f),
                        color = c.text2,
                        style = NgTheme.type.monoSmall,
                    )
                    if (notes != null)
                        NgButton(
                            stringResource(Res.string.settings_release_notes),
                            style = NgButtonStyle.Tertiary,
                            icon = NgIcons.info,
                            height = 36.dp,
                            onClick = { onAction(SettingsAction.OnShowReleaseNotes) },
                        )
                }
                // Both conditions must hold. The button only sends OnShowReleaseNotes, so the
                // dialog appears once the ViewModel sets showReleaseNotes, and a set flag with no
                // matching notes shows nothing. Dismissing also goes through an action rather than
                // local state.
                if (notes != null && state.showReleaseNotes)
                    ReleaseNotesDialog(
                        notes = notes,
                        onDismiss = { onAction(SettingsAction.OnDismissReleaseNotes) },
                    )
            }
            // Core version string, when known.
            if (state.version.isNotEmpty())
                // This is the core's version, separate from the app version shown above it, and it
                // appears only once that string is non-empty.
                Text(
                    stringResource(Res.string.settings_version, state.version),
                    color = c.text2,
                    style = NgTheme.type.monoSmall,
                )

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Only Stopped offers Start. Every other state, including Starting and error
                // states, offers Stop and Restart, which share the row equally through weight(1f).
                if (state.coreState == CoreState.Stopped) {
                    // Stopped → offer Start only.
                    NgButton(
                        stringResource(Res.string.settings_start),
                        style = NgButtonStyle.Primary,
                        icon = NgIcons.play,
                        modifier = Modifier.weight(1f),
                        onClick = { onAction(SettingsAction.OnStart) },
                    )
                } else {
                    NgButton(
                        stringResource(Res.string.settings_stop),
                        style = NgButtonStyle.Danger,
                        icon = NgIcons.power,
                        modifier = Modifier.weight(1f),
                        onClick = { onAction(SettingsAction.OnStop) },
                    )
                    NgButton(
                        stringResource(Res.string.settings_restart),
                        icon = NgIcons.restart,
                        modifier = Modifier.weight(1f),
                        onClick = { onAction(SettingsAction.OnRestart) },
                    )
                }
            }
        }

        // The whole device panel, name editing included, stays hidden until the device ID is
        // known, meaning myId is non-empty.
        if (state.myId.isNotEmpty())
            NgPanel(Modifier.fillMaxWidth()) {
                NgSectionLabel(stringResource(Res.string.settings_this_device))
                // The field shows state.name, so each keystroke goes out through OnNameChange and
                // is displayed only after it comes back in state. For the supporting text, an
                // error takes priority over the saved message, and with neither there is no
                // supporting text.
                NgTextField(
                    value = state.name,
                    onValueChange = { onAction(SettingsAction.OnNameChange(it)) },
                    label = stringResource(Res.string.settings_name),
                    hint = when {
                        state.error != null -> state.error.asString()
                        state.nameSaved -> stringResource(Res.string.settings_name_saved)
                        else -> null
                    },
                    isError = state.error != null,
                )
                // Whether saving is allowed comes entirely from state.canSaveName, and this button
                // never checks the name itself.
                NgButton(
                    stringResource(Res.string.settings_save_name),
                    enabled = state.canSaveName,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = { onAction(SettingsAction.OnSaveName) },
                )

                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    NgSectionLabel(stringResource(Res.string.settings_device_id))
                    Text(
                        text = state.myId,
                        color = c.text,
                        style = NgTheme.type.code,
                    )
                }
                // Writes the myId value from the last composition straight to the clipboard, and
                // sends no action to the ViewModel.
                NgButton(
                    stringResource(Res.string.settings_copy_id),
                    style = NgButtonStyle.Tertiary,
                    icon = NgIcons.copy,
                    height = 44.dp,
                    onClick = { clipboard.setText(AnnotatedString(state.myId)) },
                )
            }

        // Whether folders from known devices are accepted automatically.
        NgPanel(Modifier.fillMaxWidth()) {
            NgSectionLabel(stringResource(Res.string.settings_auto_accept_title))
            Text(
                text = stringResource(Res.string.settings_auto_accept_body),
                color = c.text2,
                style = NgTheme.type.body,
            )
            // One boolean drives both segments, so exactly one is always selected. Each click
            // sends the value it stands for, even if that value is already selected.
            NgSegmentedRow {
                NgSegment(
                    label = stringResource(Res.string.settings_auto_accept_on),
                    selected = state.autoAcceptKnownFolders,
                    onClick = { onAction(SettingsAction.OnAutoAcceptChange(true)) },
                )
                NgSegment(
                    label = stringResource(Res.string.settings_auto_accept_off),
                    selected = !state.autoAcceptKnownFolders,
                    onClick = { onAction(SettingsAction.OnAutoAcceptChange(false)) },
                )
            }
        }

        // Appearance override: one segment per ThemeMode.
        NgPanel(Modifier.fillMaxWidth()) {
            NgSectionLabel(stringResource(Res.string.settings_theme_title))
            Text(
                text = stringResource(Res.string.settings_theme_body),
                color = c.text2,
                style = NgTheme.type.body,
            )
            NgSegmentedRow {
                // Walks ThemeMode.entries, so a new enum constant gets its own segment
                // automatically. The exhaustive when in themeName then needs a new branch, or the
                // file will not compile.
                ThemeMode.entries.forEach { mode ->
                    NgSegment(
                        label = stringResource(themeName(mode)),
                        selected = state.themeMode == mode,
                        onClick = { onAction(SettingsAction.OnThemeChange(mode)) },
                    )
                }
            }
        }

        // Language override: a System row, then the supported languages two per row.
        NgPanel(Modifier.fillMaxWidth()) {
            NgSectionLabel(stringResource(Res.string.settings_language_title))
            Text(
                text = stringResource(Res.string.settings_language_body),
                color = c.text2,
                style = NgTheme.type.body,
            )
            NgSegmentedRow {
                // System is selected when languageTag is null, meaning no override is set, and
                // tapping it sends null to clear any chosen language.
                NgSegment(
                    label = stringResource(Res.string.settings_language_system),
                    selected = state.languageTag == null,
                    onClick = { onAction(SettingsAction.OnLanguageChange(null)) },
                )
            }
            // Lays the languages out two per row. For example, [de, el, es, fr, it] gives the rows
            // [de, el], [es, fr] and [it], so a last row can hold a single segment, and an empty
            // list adds no rows under the System row.
            state.languages.chunked(2).forEach { pair ->
                NgSegmentedRow {
                    pair.forEach { tag ->
                        NgSegment(
                            label = stringResource(languageName(tag)),
                            selected = state.languageTag == tag,
                            onClick = { onAction(SettingsAction.OnLanguageChange(tag)) },
                        )
                    }
                }
            }
        }

        // A fixed information callout that has no action attached.
        NgCallout(
            text = stringResource(Res.string.settings_history_body),
            title = stringResource(Res.string.settings_history_title),
        )
    }
}

/** Localized label for each [ThemeMode]. */
private fun themeName(mode: ThemeMode): StringResource = when (mode) {
    // There is no else branch, so the compiler makes sure every ThemeMode has a label.
    ThemeMode.System -> Res.string.settings_theme_system
    ThemeMode.Light -> Res.string.settings_theme_light
    ThemeMode.Dark -> Res.string.settings_theme_dark
}

/** Localized display name for a language tag; unknown tags fall back to English. */
private fun languageName(tag: String): StringResource = when (tag) {
    "de" -> Res.string.settings_language_de
    "el" -> Res.string.settings_language_el
    "es" -> Res.string.settings_language_es
    "fr" -> Res.string.settings_language_fr
    "it" -> Res.string.settings_language_it
    "pt" -> Res.string.settings_language_pt
    else -> Res.string.settings_language_en
}

@Preview
@Composable
private fun SettingsScreenPreview() {
    SyncthingTheme {
        // Leaves every other field at its SettingsState default. The non-empty myId makes the
        // device panel render, and the empty onAction means taps in the preview do nothing.
        SettingsScreen(
            state = SettingsState(
                coreState = CoreState.Running,
                savedName = "Pixel 7",
                myId = "ABCDEFG",
                version = "v1.27.0",
                appVersion = "1.21.0",
            ),
            tabBar = {},
            onAction = {},
        )
    }
}
