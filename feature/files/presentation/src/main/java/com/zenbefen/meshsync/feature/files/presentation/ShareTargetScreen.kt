/*
 * Renders a screen that receives items shared into the app and lets the user pick a folder to save
 * them into. It also shows the number of items, any error, and the result once saving finishes.
 * ShareTargetRoot gets the view model from Koin and collects its state. It forwards only the Exit
 * event to its caller and hands the state, plus the view model's onAction, to the stateless
 * ShareTargetScreen. Every user input travels back as a ShareTargetAction, so the screen keeps no
 * state of its own.
 */
package com.zenbefen.meshsync.feature.files.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenbefen.meshsync.core.designsystem.components.NgButton
import com.zenbefen.meshsync.core.designsystem.components.NgButtonStyle
import com.zenbefen.meshsync.core.designsystem.components.NgCallout
import com.zenbefen.meshsync.core.designsystem.components.NgFolderIcon
import com.zenbefen.meshsync.core.designsystem.components.NgPanel
import com.zenbefen.meshsync.core.designsystem.components.NgScreen
import com.zenbefen.meshsync.core.designsystem.components.NgTopBar
import com.zenbefen.meshsync.core.designsystem.components.PanelTone
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.core.designsystem.theme.SyncthingTheme
import com.zenbefen.meshsync.core.presentation.ObserveAsEvents
import com.zenbefen.meshsync.feature.files.presentation.resources.Res
import com.zenbefen.meshsync.feature.files.presentation.resources.files_cancel
import com.zenbefen.meshsync.feature.files.presentation.resources.files_confirm
import com.zenbefen.meshsync.feature.files.presentation.resources.share_choose
import com.zenbefen.meshsync.feature.files.presentation.resources.share_done
import com.zenbefen.meshsync.feature.files.presentation.resources.share_items
import com.zenbefen.meshsync.feature.files.presentation.resources.share_no_folders
import com.zenbefen.meshsync.feature.files.presentation.resources.share_paused
import com.zenbefen.meshsync.feature.files.presentation.resources.share_saving
import com.zenbefen.meshsync.feature.files.presentation.resources.share_title
import org.jetbrains.compose.resources.pluralStringResource
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel

// The share target's UI: lets the user pick a folder to save the shared items into.
@Composable
fun ShareTargetRoot(
    onExit: () -> Unit,
) {
    // koinViewModel resolves the view model scoped to the current ViewModelStoreOwner, so it
    // survives recomposition and configuration changes.
    val viewModel = koinViewModel<ShareTargetViewModel>()
    // Collection pauses while the lifecycle is below STARTED, so no state updates are drawn while
    // the screen is hidden.
    val state by viewModel.state.collectAsStateWithLifecycle()
    ObserveAsEvents(viewModel.events) { event ->
        when (event) {
            // Exit is the only event, and the host decides through onExit how to leave the screen.
            ShareTargetEvent.Exit -> onExit()
        }
    }
    // Passing the method reference keeps ShareTargetScreen free of the view model, which is what
    // lets the preview call it with a plain state.
    ShareTargetScreen(state, viewModel::onAction)
}

@Composable
fun ShareTargetScreen(state: ShareTargetState, onAction: (ShareTargetAction) -> Unit) {
    val c = NgTheme.colors
    // The subtitle is left out when itemCount is 0. With itemCount 2, the count serves as both the
    // plural quantity and the format argument. The back arrow sends OnCancel, the same action as
    // the Cancel button.
    NgScreen(topBar = {
        NgTopBar(
            title = stringResource(Res.string.share_title),
            subtitle = if (state.itemCount > 0) pluralStringResource(Res.plurals.share_items, state.itemCount, state.itemCount) else null,
            onBack = { onAction(ShareTargetAction.OnCancel) },
        )
    }) {
        // The error callout is drawn whether or not done is set, and it stays until OnDismissError
        // is sent.
        state.error?.let { err ->
            NgCallout(text = err.asString(), tone = PanelTone.Warn) {
                NgButton(stringResource(Res.string.files_confirm), onClick = { onAction(ShareTargetAction.OnDismissError) }, height = 40.dp)
            }
        }

        // When done is set, a success callout replaces the folder list and the Cancel button; the
        // run branch is drawn only when done is null.
        state.done?.let { done ->
            NgCallout(
                text = pluralStringResource(Res.plurals.share_done, done.copied, done.copied, done.folderLabel),
                tone = PanelTone.Ok,
            ) {
                NgButton(stringResource(Res.string.files_confirm), onClick = { onAction(ShareTargetAction.OnDone) }, style = NgButtonStyle.Primary, height = 40.dp)
            }
        } ?: run {
            // With no folders, this message is shown, the loop below draws nothing, and only
            // Cancel remains.
            if (state.folders.isEmpty()) {
                Text(stringResource(Res.string.share_no_folders), color = c.text2, style = NgTheme.type.sub)
            } else {
                Text(
                    text = stringResource(if (state.isImporting) Res.string.share_saving else Res.string.share_choose),
                    color = c.text2,
                    style = NgTheme.type.sub,
                )
            }
            state.folders.forEach { folder ->
                NgPanel(
                    onClick = if (state.isImporting) null else{{ onAction(ShareTargetAction.OnFolderClick(folder.id)) }},
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        NgFolderIcon(true)
                        Text(folder.label, modifier = Modifier.weight(1f), color = c.text, style = NgTheme.type.body)
                        // Paused only adds a label; a paused folder can still be chosen.
                        if (folder.paused) Text(stringResource(Res.string.share_paused), color = c.text2, style = NgTheme.type.monoSmall)
                    }
                    Text(folder.path, color = c.text2, style = NgTheme.type.monoSmall)
                }
            }
            // Cancel stays enabled even while items are being saved.
            NgButton(stringResource(Res.string.files_cancel), onClick = { onAction(ShareTargetAction.OnCancel) }, height = 40.dp)
        }
    }
}

@Preview
@Composable
private fun ShareTargetPreview() = SyncthingTheme(false) {
    // Only itemCount is set, so the preview shows the subtitle while every other field keeps its
    // default.
    ShareTargetScreen(ShareTargetState(itemCount = 2), {})
}
