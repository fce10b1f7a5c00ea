/*
 * Builds the screen for adding a sync folder, used both to create a new folder and to accept an
 * offered one. AddFolderRoot gets a Koin view model and connects it to the stateless
 * AddFolderScreen. It sends most user actions to the view model, but handles back and folder
 * picking itself through the platform actions. The screen draws everything from AddFolderState:
 * the label and path fields, the core status callout, the device checklist, and a save bar whose
 * message and enabled state come from error, isValid and canSave. Either a Saved event or back
 * ends the flow by calling onDone.
 */
package com.zenbefen.meshsync.feature.folders.presentation.add

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenbefen.meshsync.core.designsystem.components.NgActionBar
import com.zenbefen.meshsync.core.designsystem.components.NgAvatar
import com.zenbefen.meshsync.core.designsystem.components.NgButton
import com.zenbefen.meshsync.core.designsystem.components.NgButtonStyle
import com.zenbefen.meshsync.core.designsystem.components.NgPanel
import com.zenbefen.meshsync.core.designsystem.components.NgScreen
import com.zenbefen.meshsync.core.designsystem.components.NgSectionLabel
import com.zenbefen.meshsync.core.designsystem.components.NgTextField
import com.zenbefen.meshsync.core.designsystem.components.NgTopBar
import com.zenbefen.meshsync.core.designsystem.components.PanelTone
import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.core.designsystem.theme.SyncthingTheme
import com.zenbefen.meshsync.core.domain.model.CoreState
import com.zenbefen.meshsync.core.presentation.CoreStatusCallout
import com.zenbefen.meshsync.core.presentation.LocalPlatformActions
import com.zenbefen.meshsync.core.presentation.ObserveAsEvents
import com.zenbefen.meshsync.core.presentation.initialOf
import com.zenbefen.meshsync.feature.folders.presentation.resources.Res
import com.zenbefen.meshsync.feature.folders.presentation.resources.add_folder_accept_title
import com.zenbefen.meshsync.feature.folders.presentation.resources.add_folder_choose
import com.zenbefen.meshsync.feature.folders.presentation.resources.add_folder_devices
import com.zenbefen.meshsync.feature.folders.presentation.resources.add_folder_invalid
import com.zenbefen.meshsync.feature.folders.presentation.resources.add_folder_label
import com.zenbefen.meshsync.feature.folders.presentation.resources.add_folder_label_placeholder
import com.zenbefen.meshsync.feature.folders.presentation.resources.add_folder_no_devices
import com.zenbefen.meshsync.feature.folders.presentation.resources.add_folder_path
import com.zenbefen.meshsync.feature.folders.presentation.resources.add_folder_path_hint
import com.zenbefen.meshsync.feature.folders.presentation.resources.add_folder_save
import com.zenbefen.meshsync.feature.folders.presentation.resources.add_folder_title
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun AddFolderRoot(
    offer: FolderOffer?,
    initialPath: String?,
    onDone: () -> Unit,
) {
    val platformActions = LocalPlatformActions.current
    // Read on every recomposition, but it only matters when the view model is created, because
    // Koin parameters are applied at creation.
    val folderRoot = platformActions.defaultFolderRoot

    // The key is the offer's folderId, or the initial path when there is no offer. A different
    // offer or path therefore gets its own view model, rather than reusing one built with other
    // parameters.
    val viewModel =
        koinViewModel<AddFolderViewModel>(
            key = offer?.folderId ?: initialPath,
        ) {
            // The order offer, initialPath, folderRoot must match the order the view model's
            // constructor or factory takes them in.
            parametersOf(offer, initialPath, folderRoot)
        }
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Events are one-off, so a single save calls onDone once instead of calling it again on
    // recomposition.
    ObserveAsEvents(viewModel.events) { event ->
        when (event) {
            AddFolderEvent.Saved -> onDone()
        }
    }

    AddFolderScreen(state = state) { action ->
        when (action) {
            // Back leaves straight away without telling the view model, so unsaved input is simply
            // dropped.
            AddFolderAction.OnBackClick -> onDone()
            // The picker runs here so the screen stays free of platform code. A null path means
            // the user cancelled and is ignored, so the view model only ever receives a real
            // chosen path as OnFolderPicked.
            AddFolderAction.OnChooseFolder ->
                platformActions.pickFolder { path ->
                    if (path != null) viewModel.onAction(AddFolderAction.OnFolderPicked(path))
                }

            else -> viewModel.onAction(action)
        }
    }
}

/**
 * Stateless: it only reads state and reports every user interaction as an AddFolderAction. This
 * lets the previews below drive it with a plain state and a no-op callback.
 */
@Composable
fun AddFolderScreen(
    state: AddFolderState,
    onAction: (AddFolderAction) -> Unit,
) {
    val c = NgTheme.colors

    NgScreen(
        topBar = {
            NgTopBar(
                title =
                    stringResource(
                        if (state.isOffer) Res.string.add_folder_accept_title else Res.string.add_folder_title,
                    ),
                onBack = { onAction(AddFolderAction.OnBackClick) },
            )
        },
        bottomBar = {
            NgActionBar {
                // Copied into a local so the null check below smart-casts it to a non-null value.
                val error = state.error
                // An error takes precedence over the invalid-input hint, so at most one message is
                // shown above the button.
                if (error != null) {
                    Text(
                        text = error.asString(),
                        modifier = Modifier.fillMaxWidth(),
                        color = c.err,
                        style = NgTheme.type.sub,
                        textAlign = TextAlign.Center,
                    )
                } else if (!state.isValid) {
                    Text(
                        text = stringResource(Res.string.add_folder_invalid),
                        modifier = Modifier.fillMaxWidth(),
                        color = c.text2,
                        style = NgTheme.type.sub,
                        textAlign = TextAlign.Center,
                    )
                }
                // Enabled only by canSave, which is separate from the isValid hint shown above it.
                NgButton(
                    text = stringResource(Res.string.add_folder_save),
                    onClick = { onAction(AddFolderAction.OnSave) },
                    modifier = Modifier.fillMaxWidth(),
                    style = NgButtonStyle.Primary,
                    icon = NgIcons.check,
                    enabled = state.canSave,
                )
            }
        },
    ) {
        // Shows the core's status and lets the user start the core from here.
        CoreStatusCallout(
            state = state.coreState,
            onStart = { onAction(AddFolderAction.OnStartCore) },
        )

        // Each keystroke is sent as an action, and the field shows state.label, so the text only
        // changes once the view model stores the new value.
        NgTextField(
            value = state.label,
            onValueChange = { onAction(AddFolderAction.OnLabelChange(it)) },
            label = stringResource(Res.string.add_folder_label),
            placeholder = stringResource(Res.string.add_folder_label_placeholder),
        )

        // Same round trip as the label field. A picked folder also ends up here, through
        // OnFolderPicked updating state.path.
        NgTextField(
            value = state.path,
            onValueChange = { onAction(AddFolderAction.OnPathChange(it)) },
            label = stringResource(Res.string.add_folder_path),
            hint = stringResource(Res.string.add_folder_path_hint),
            textStyle = NgTheme.type.mono14,
        )

        // Native directory picker, handled by the platform actions.
        NgButton(
            text = stringResource(Res.string.add_folder_choose),
            onClick = { onAction(AddFolderAction.OnChooseFolder) },
            modifier = Modifier.fillMaxWidth(),
            icon = NgIcons.folder,
        )

        // The devices section with its label, an optional empty message, and one row per device.
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The label is always shown, even when the list is empty and the core is not running.
            NgSectionLabel(stringResource(Res.string.add_folder_devices))
            // Only shown once the core is running and no devices are known.
            if (state.devices.isEmpty() && state.coreState == CoreState.Running) {
                Text(
                    text = stringResource(Res.string.add_folder_no_devices),
                    color = c.text2,
                    style = NgTheme.type.sub,
                )
            }
            // Device rows with a selection checkbox for explicit device sharing.
            state.devices.forEach { device ->
                NgPanel(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .toggleable(
                                value = device.checked,
                                role = Role.Checkbox,
                                onValueChange = { onAction(AddFolderAction.OnToggleDevice(device.id)) },
                            ),
                    tone = if (device.checked) PanelTone.Selected else PanelTone.Default,
                    padding = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
                ) {
                    // Each row shows the avatar, then the name taking the remaining width, then
                    // the checkbox at the end.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The avatar letter comes from initialOf applied to the device name.
                        NgAvatar(initial = initialOf(device.name))
                        Text(
                            text = device.name,
                            modifier = Modifier.weight(1f),
                            color = c.text,
                            style = NgTheme.type.body,
                        )
                        // onCheckedChange is null, so the checkbox is display-only. The toggleable
                        // panel handles the click, which avoids a double toggle and gives
                        // accessibility one checkbox role for the whole row.
                        Checkbox(
                            checked = device.checked,
                            onCheckedChange = null,
                            colors =
                                CheckboxDefaults.colors(
                                    checkedColor = c.cyan,
                                    uncheckedColor = c.lineStrong,
                                    checkmarkColor = c.bg,
                                ),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Preview showing the default AddFolderState in the light theme, with actions ignored.
 */
@Preview
@Composable
private fun AddFolderCoreStartingPreview() {
    SyncthingTheme(darkTheme = false) {
        AddFolderScreen(state = AddFolderState(), onAction = {})
    }
}

/**
 * Also renders the default AddFolderState, so its content matches the preview above.
 */
@Preview
@Composable
private fun AddFolderScreenPreview() {
    SyncthingTheme(darkTheme = false) {
        AddFolderScreen(state = AddFolderState(), onAction = {})
    }
}
