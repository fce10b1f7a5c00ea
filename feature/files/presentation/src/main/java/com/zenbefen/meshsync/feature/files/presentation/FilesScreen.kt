/*
 * Lays out the Files tab, a file browser whose state and one-shot events come from FilesViewModel.
 * FilesRoot resolves the view model, collects its state and routes its events: Share goes to the
 * platform, while Sync and Exit go to the caller. FilesScreen is stateless and draws everything
 * from FilesState. Every click is sent back as a FilesAction, so the view model owns all changes
 * and the UI only redraws from the next state. The bottom ActionsBar and the inline DialogPanel
 * appear only when the state calls for them.
 */
package com.zenbefen.meshsync.feature.files.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenbefen.meshsync.core.designsystem.components.NgActionBar
import com.zenbefen.meshsync.core.designsystem.components.NgButton
import com.zenbefen.meshsync.core.designsystem.components.NgButtonStyle
import com.zenbefen.meshsync.core.designsystem.components.NgCallout
import com.zenbefen.meshsync.core.designsystem.components.NgIconButton
import com.zenbefen.meshsync.core.designsystem.components.NgPanel
import com.zenbefen.meshsync.core.designsystem.components.NgScreen
import com.zenbefen.meshsync.core.designsystem.components.NgTextField
import com.zenbefen.meshsync.core.designsystem.components.NgTopBar
import com.zenbefen.meshsync.core.designsystem.components.PanelTone
import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.core.designsystem.theme.SyncthingTheme
import com.zenbefen.meshsync.core.presentation.ObserveAsEvents
import com.zenbefen.meshsync.core.presentation.LocalPlatformActions
import com.zenbefen.meshsync.feature.files.presentation.resources.*
import org.jetbrains.compose.resources.pluralStringResource
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * The Files tab root: resolves the view model for the platform's default folder root and
 * forwards its one-shot events (exit, share, sync) to the caller or the platform.
 */
@Composable
fun FilesRoot(onBack: () -> Unit, onSyncFolder: (String) -> Unit) {
    val platform = LocalPlatformActions.current
    // The platform's default folder root is passed through Koin's parametersOf to the
    // FilesViewModel definition, so the browser starts from a folder the platform chooses.
    val viewModel = koinViewModel<FilesViewModel> { parametersOf(platform.defaultFolderRoot) }
    // The state is collected with collectAsStateWithLifecycle, which stops collecting while the
    // lifecycle is below STARTED.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Events are handled once rather than kept in state. Only Share is handled here through the
    // platform; Sync hands the chosen path to the caller, and Exit leaves through onBack.
    ObserveAsEvents(viewModel.events) { event ->
        when (event) {
            is FilesEvent.Share -> platform.shareFiles(event.paths)
            is FilesEvent.Sync -> onSyncFolder(event.path)
            FilesEvent.Exit -> onBack()
        }
    }

    // The view model's onAction is passed as a method reference, so every user action in the
    // screen goes back to the view model.
    FilesScreen(state = state, onAction = viewModel::onAction)
}

/**
 * Stateless Files screen that renders FilesState and reports every user action through onAction.
 * Nothing is kept locally, so it can be previewed or tested with any FilesState.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun FilesScreen(state: FilesState, onAction: (FilesAction) -> Unit) {
    val colors = NgTheme.colors
    // Back is intercepted while away from the root, while selecting, or while a dialog is open.
    BackHandler(
        enabled = !state.atRoot || state.isSelecting || state.dialog != null,
    ) { onAction(FilesAction.OnBackClick) }

    NgScreen(
        scrollable = false,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        topBar = {
            NgTopBar(
                title = when {
                    // While something is selected, the title is the selection count. The size is
                    // passed twice: once to pick the plural form and once as the format argument.
                    // Otherwise the title is the last path segment. For example, "/a/Music/" is
                    // trimmed to "/a/Music" and gives "Music". A root of "/" trims to an empty
                    // string and falls back to the files_title string.
                    state.selection.isNotEmpty() -> pluralStringResource(
                        Res.plurals.files_selected, state.selection.size, state.selection.size,
                    )
                    else -> state.directory.trimEnd('/').substringAfterLast('/')
                        .ifEmpty { stringResource(Res.string.files_title) }
                },
                onBack = { onAction(FilesAction.OnBackClick) },
                subtitle = state.directory.takeIf { state.selection.isEmpty() },
                actions = {
                    if (state.selection.isNotEmpty()) {
                        NgIconButton(
                            icon = NgIcons.close,
                            contentDescription = stringResource(Res.string.files_clear_selection),
                            onClick = { onAction(FilesAction.OnClearSelection) },
                        )
                    } else {
                        NgIconButton(
                            icon = NgIcons.plus,
                            contentDescription = stringResource(Res.string.files_new_folder),
                            onClick = { onAction(FilesAction.OnNewFolderClick) },
                            primary = true,
                        )
                    }
                },
            )
        },
        bottomBar = if (state.isSelecting || state.clipboard != null) {
            { ActionsBar(state, onAction) }
        } else {
            // The bar is built only while selecting or while a clipboard is pending. In every
            // other case null is passed.
            null
        },
    ) {
        // An error is shown as a warning callout. Its confirm button sends OnDismissError, so
        // clearing the error is left to the view model.
        state.error?.let { error ->
            NgCallout(
                text = error.asString(),
                tone = PanelTone.Warn,
                action = { NgButton(stringResource(Res.string.files_confirm), { onAction(FilesAction.OnDismissError) }, height = 40.dp) },
            )
        }

        // At most one dialog is shown at a time, because FilesState holds a single nullable
        // dialog.
        state.dialog?.let { DialogPanel(it, onAction) }

        // The empty message waits until loading has finished, so an empty list during a load is
        // not shown as an empty folder.
        if (!state.isLoading && state.entries.isEmpty()) {
            Text(
                text = stringResource(Res.string.files_empty),
                style = NgTheme.type.sub,
                color = colors.text2,
            )
        }

        // weight(1f) lets the list take the space left over after the callout, dialog and empty
        // text, so it scrolls on its own inside the non-scrollable screen.
        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // One row renderer for the whole list; each row looks its entry up by index.
            val row = FileEntryItem(state.entries, colors, onAction)
            // Rows are keyed by path, so rows keep their identity when entries change. LazyColumn
            // requires these keys to be unique, so two entries with the same path would fail.
            items(
                count = state.entries.size,
                key = FilesItemKey({ it.path }, state.entries),
                contentType = FilesItemContentType(NullContentType, state.entries),
            ) { index -> row(this, index) }
        }
    }
}

/**
 * Bottom bar with the pending clipboard (clear / paste) and, while selecting, the selection actions.
 */
@Composable
private fun ActionsBar(state: FilesState, onAction: (FilesAction) -> Unit) {
    val colors = NgTheme.colors
    NgActionBar {
        // The clipboard block shows whether a clipboard exists, even when nothing is selected.
        // This lets a copy or cut be pasted after moving to another folder.
        state.clipboard?.let { clipboard ->
            Text(
                text = pluralStringResource(
                    if (clipboard.move) Res.plurals.files_clipboard_move else Res.plurals.files_clipboard_copy,
                    clipboard.paths.size,
                    clipboard.paths.size,
                ),
                style = NgTheme.type.sub,
                color = colors.text2,
            )
            // The two equally weighted buttons split the row width evenly between clearing and
            // pasting.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                NgButton(
                    text = stringResource(Res.string.files_clipboard_clear),
                    onClick = { onAction(FilesAction.OnClearClipboard) },
                    modifier = Modifier.weight(1f),
                    height = 40.dp,
                )
                NgButton(
                    text = stringResource(Res.string.files_paste),
                    onClick = { onAction(FilesAction.OnPaste) },
                    modifier = Modifier.weight(1f),
                    style = NgButtonStyle.Primary,
                    icon = NgIcons.paste,
                    height = 40.dp,
                )
            }
        }
        // Copy, Cut and Delete are always offered during selection. Sync, Rename and Share depend
        // on the can flags that the view model works out from the selection.
        if (state.isSelecting) {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Sync is the only Primary-style selection action and appears only when canSync is
                // true.
                if (state.canSync) {
                    NgButton(stringResource(Res.string.files_sync), { onAction(FilesAction.OnSync) }, style = NgButtonStyle.Primary, icon = NgIcons.transfer, height = 40.dp)
                }
                NgButton(stringResource(Res.string.files_copy), { onAction(FilesAction.OnCopy) }, icon = NgIcons.copy, height = 40.dp)
                NgButton(stringResource(Res.string.files_cut), { onAction(FilesAction.OnCut) }, icon = NgIcons.cut, height = 40.dp)
                if (state.canRename) {
                    NgButton(stringResource(Res.string.files_rename), { onAction(FilesAction.OnRenameClick) }, icon = NgIcons.edit, height = 40.dp)
                }
                if (state.canShare) {
                    NgButton(stringResource(Res.string.files_share), { onAction(FilesAction.OnShare) }, icon = NgIcons.share, height = 40.dp)
                }
                NgButton(stringResource(Res.string.files_delete), { onAction(FilesAction.OnDeleteClick) }, style = NgButtonStyle.Danger, icon = NgIcons.delete, height = 40.dp)
            }
        }
    }
}

/**
 * One panel serves the Delete, Rename and NewFolder dialogs. Text edits are sent as
 * OnDialogTextChange and the field shows dialog.name, so the typed text lives in the view model
 * state. Cancel and confirm send the same two actions for every dialog kind.
 */
@Composable
private fun DialogPanel(dialog: FilesDialog, onAction: (FilesAction) -> Unit) {
    val colors = NgTheme.colors
    // A Delete dialog uses the Warn tone. Rename and NewFolder use the Selected tone.
    NgPanel(
        modifier = Modifier.fillMaxWidth(),
        tone = if (dialog is FilesDialog.Delete) PanelTone.Warn else PanelTone.Selected,
    ) {
        // The when covers every FilesDialog kind and chooses only the panel body. The button row
        // below is the same for all of them.
        when (dialog) {
            is FilesDialog.Delete -> {
                Text(
                    text = pluralStringResource(Res.plurals.files_delete_title, dialog.paths.size, dialog.paths.size),
                    style = NgTheme.type.h3,
                    color = colors.text,
                )
                Text(
                    text = stringResource(Res.string.files_delete_body),
                    style = NgTheme.type.sub,
                    color = colors.text2,
                )
            }
            is FilesDialog.Rename -> NgTextField(
                value = dialog.name,
                onValueChange = { onAction(FilesAction.OnDialogTextChange(it)) },
                label = stringResource(Res.string.files_rename),
                hint = stringResource(Res.string.files_name_label),
            )
            is FilesDialog.NewFolder -> NgTextField(
                value = dialog.name,
                onValueChange = { onAction(FilesAction.OnDialogTextChange(it)) },
                label = stringResource(Res.string.files_new_folder),
                hint = stringResource(Res.string.files_name_label),
            )
        }
        // Both buttons get weight(1f), so cancel and confirm share the row width equally.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            NgButton(
                stringResource(Res.string.files_cancel), { onAction(FilesAction.OnDismissDialog) },
                modifier = Modifier.weight(1f),
            )
            // For Delete, the confirm button is labelled files_delete and uses the Danger style.
            // Other dialogs use files_confirm with the Primary style.
            NgButton(
                text = stringResource(if (dialog is FilesDialog.Delete) Res.string.files_delete else Res.string.files_confirm),
                onClick = { onAction(FilesAction.OnConfirmDialog) },
                modifier = Modifier.weight(1f),
                style = if (dialog is FilesDialog.Delete) NgButtonStyle.Danger else NgButtonStyle.Primary,
            )
        }
    }
}

/**
 * The preview renders a default FilesState with a no-op action handler inside SyncthingTheme,
 * since NgTheme.colors and NgTheme.type are read from the theme.
 */
@Preview
@Composable
private fun FilesScreenPreview() {
    SyncthingTheme {
        FilesScreen(state = FilesState(), onAction = {})
    }
}
