/*
 * Renders the Devices tab from a DeviceListState snapshot and turns user input into
 * DeviceListAction values. DeviceListRoot collects the ViewModel's state and routes actions:
 * adding a device and approving a pending request go to navigation callbacks, and everything else
 * goes back to the ViewModel, which produces the next state. DeviceListScreen draws either a
 * core-status callout or the full list inside NgScreen. It then adds one dialog for each non-null
 * dialog field in the state (menuFor, rename, pendingFiles, confirmRemove). Every dismiss path in
 * those dialogs emits OnDismissMenu, so closing a dialog means the ViewModel clearing the field
 * that opened it. The preview copies part of the layout with fixed sample values instead of
 * calling DeviceListScreen.
 */
package com.zenbefen.meshsync.feature.devices.presentation.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenbefen.meshsync.core.designsystem.components.NgAvatar
import com.zenbefen.meshsync.core.designsystem.components.NgButton
import com.zenbefen.meshsync.core.designsystem.components.NgButtonStyle
import com.zenbefen.meshsync.core.designsystem.components.NgCallout
import com.zenbefen.meshsync.core.designsystem.components.NgChip
import com.zenbefen.meshsync.core.designsystem.components.NgChips
import com.zenbefen.meshsync.core.designsystem.components.NgIconButton
import com.zenbefen.meshsync.core.designsystem.components.NgPanel
import com.zenbefen.meshsync.core.designsystem.components.NgScreen
import com.zenbefen.meshsync.core.designsystem.components.NgStatusLabel
import com.zenbefen.meshsync.core.designsystem.components.NgTabBar
import com.zenbefen.meshsync.core.designsystem.components.NgTextField
import com.zenbefen.meshsync.core.designsystem.components.NgTopBar
import com.zenbefen.meshsync.core.designsystem.components.PanelTone
import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.designsystem.theme.NgShapes
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.core.designsystem.theme.SyncthingTheme
import com.zenbefen.meshsync.core.domain.model.CoreState
import com.zenbefen.meshsync.core.domain.model.DeviceStatus
import com.zenbefen.meshsync.core.domain.repository.SyncthingRepository
import com.zenbefen.meshsync.core.presentation.CoreStatusCallout
import com.zenbefen.meshsync.core.presentation.UiText
import com.zenbefen.meshsync.core.presentation.toSyncStatus
import com.zenbefen.meshsync.core.presentation.label
import com.zenbefen.meshsync.core.presentation.resources.Res as CoreRes
import com.zenbefen.meshsync.core.presentation.resources.this_phone
import com.zenbefen.meshsync.feature.devices.presentation.resources.*
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel

/**
 * Resolves the [DeviceListViewModel] and feeds it into the stateless [DeviceListScreen].
 * Adding a device and approving a pending device are handed to the caller; every other
 * action goes straight to the ViewModel.
 */
@Composable
fun DeviceListRoot(
    tabBar: @Composable () -> Unit,
    onAddDevice: () -> Unit,
    onApprovePending: (deviceId: String, offeredName: String) -> Unit,
    viewModel: DeviceListViewModel = koinViewModel(),
) {
    // With its defaults, collectAsStateWithLifecycle only collects while the lifecycle is at least
    // STARTED. Each new emission recomposes DeviceListScreen with the fresh snapshot.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // DeviceListScreen only reports actions, so this lambda alone decides which ones leave the
    // feature and which ones reach the ViewModel.
    DeviceListScreen(
        state = state,
        tabBar = tabBar,
        onAction = { action ->
            when (action) {
                // The ViewModel never receives OnAddDevice or OnApprovePending. Approval is
                // unwrapped to the device's id and name, for example OnApprovePending(device with
                // id "ABC", name "Laptop") becomes onApprovePending("ABC", "Laptop"). Moving
                // either case into the ViewModel means removing its branch here.
                DeviceListAction.OnAddDevice -> onAddDevice()
                is DeviceListAction.OnApprovePending ->
                    onApprovePending(action.device.id, action.device.name)
                else -> viewModel.onAction(action)
            }
        },
    )
}

/**
 * Devices tab: pending device requests, this phone's own card (QR shortcut), then peer devices
 * and their folders. Stateless: it receives the current [state] and reports user input through
 * [onAction].
 */
@Composable
fun DeviceListScreen(
    state: DeviceListState,
    tabBar: @Composable () -> Unit,
    onAction: (DeviceListAction) -> Unit,
) {
    // The palette is read once and reused by the list, the own-device card and the
    // remove-confirmation dialog.
    val colors = NgTheme.colors

    NgScreen(
        topBar = {
            NgTopBar(
                title = stringResource(Res.string.devices_title),
                actions = {
                    if (state.isLoaded) {
                        // This button depends only on isLoaded, not on coreState. When the core is
                        // not running but the state is loaded, the plus button still shows while
                        // the body shows the status callout.
                        NgIconButton(
                            icon = NgIcons.plus,
                            contentDescription = stringResource(Res.string.devices_add),
                            onClick = { onAction(DeviceListAction.OnAddDevice) },
                            recessed = true,
                        )
                    }
                },
            )
        },
        bottomBar = tabBar,
    ) {
        // The list renders only when the core is Running and the data is loaded. If the core is
        // Running but isLoaded is false, the callout receives Starting, so a running core that is
        // still waiting for data reads as starting. Any other core state, such as Stopped, is
        // passed through unchanged.
        if (state.coreState != CoreState.Running || !state.isLoaded) {
            CoreStatusCallout(
                state = if (state.coreState == CoreState.Running) CoreState.Starting else state.coreState,
                onStart = { onAction(DeviceListAction.OnStartCore) },
            )
            // This returns from the NgScreen content lambda only. The list below is skipped, but
            // the dialog code after NgScreen still runs, so open dialogs stay visible over the
            // callout.
            return@NgScreen
        }

        // An error is shown as a warning above the list. It does not stop the list, the pending
        // requests or the own-device card from rendering.
        state.error?.let { message ->
            NgCallout(text = message.asString(), tone = PanelTone.Warn)
        }

        // Each pending request gets its own callout, in the order of state.pending. Reject goes to
        // the ViewModel; approve is routed to the caller by DeviceListRoot.
        state.pending.forEach { pending ->
            NgCallout(
                tone = PanelTone.Warn,
                title = stringResource(Res.string.devices_pending_title, pending.name),
                text = stringResource(Res.string.devices_pending_body, pending.shortId, pending.address),
                icon = NgIcons.devices,
            ) {
                // Both buttons use weight(1f), so Reject and Approve split the row into equal
                // halves.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    NgButton(
                        text = stringResource(Res.string.devices_reject),
                        onClick = { onAction(DeviceListAction.OnRejectPending(pending)) },
                        modifier = Modifier.weight(1f),
                    )
                    NgButton(
                        text = stringResource(Res.string.devices_approve),
                        onClick = { onAction(DeviceListAction.OnApprovePending(pending)) },
                        style = NgButtonStyle.Primary,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }

        // The own-device card is always drawn once the list renders, even when there are no peer
        // devices.
        NgPanel(
            modifier = Modifier.fillMaxWidth(),
            tone = PanelTone.Selected,
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                NgAvatar(icon = NgIcons.phone, accent = true)
                Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                    Text(text = stringResource(CoreRes.string.this_phone), style = NgTheme.type.h3, color = colors.text)
                    Text(
                        text = stringResource(Res.string.devices_this_phone_sub),
                        style = NgTheme.type.sub,
                        color = colors.text2,
                    )
                }
                // "Show QR" emits the same OnAddDevice as the top-bar plus and the bottom button.
                // All three end in the caller's onAddDevice.
                NgButton(
                    text = stringResource(Res.string.devices_show_qr),
                    onClick = { onAction(DeviceListAction.OnAddDevice) },
                    icon = NgIcons.qr,
                    height = 44.dp,
                    contentPadding = PaddingValues(horizontal = 14.dp),
                )
            }
        }

        // When there are no devices, only this hint replaces the device cards; the own-device card
        // and the bottom add button still render.
        if (state.devices.isEmpty()) {
            Text(text = stringResource(Res.string.devices_empty), style = NgTheme.type.sub, color = colors.text2)
        }

        state.devices.forEach { device ->
            val offline = device.status == DeviceStatus.DISCONNECTED
            // Only DISCONNECTED selects the Warn tone; every other status, paused included, keeps
            // Default. A tap on the whole panel emits OnDeviceClick with this device, and
            // accessibleLabel gives screen readers a name for the card.
            NgPanel(
                modifier = Modifier.fillMaxWidth(),
                tone = if (offline) PanelTone.Warn else PanelTone.Default,
                contentDescription = stringResource(Res.string.devices_open, device.name),
                onClick = { onAction(DeviceListAction.OnDeviceClick(device)) },
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    NgAvatar(initial = device.initial)
                    Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                        Text(text = device.name, style = NgTheme.type.h3, color = colors.text)
                        Text(text = device.statusLine.asString(), style = NgTheme.type.sub, color = colors.text2)
                    }
                    // The status is converted twice from the same value: toSyncStatus drives the
                    // label's visual status and label() provides its text.
                    NgStatusLabel(status = device.status.toSyncStatus(), text = device.status.label().asString())
                }
                // A device that shares no folders shows a hint instead of an empty chip row.
                // Otherwise each folder name becomes one chip.
                if (device.folders.isEmpty()) {
                    Text(text = stringResource(Res.string.devices_no_folders), style = NgTheme.type.sub, color = colors.text2)
                } else {
                    NgChips {
                        device.folders.forEach { folder -> NgChip(text = folder) }
                    }
                }
            }
        }

        // This is the third entry point to add a device, and it always renders at the end of the
        // list.
        NgButton(
            text = stringResource(Res.string.devices_add),
            onClick = { onAction(DeviceListAction.OnAddDevice) },
            style = NgButtonStyle.Primary,
            icon = NgIcons.plus,
            modifier = Modifier.fillMaxWidth(),
        )
    }

    // These dialogs sit outside the NgScreen content, so they appear whatever the body shows. Each
    // one checks only its own field, so several non-null fields would stack several dialogs.
    state.menuFor?.let { DeviceMenu(device = it, onAction = onAction) }
    state.rename?.let { RenameDialog(rename = it, onAction = onAction) }
    state.pendingFiles?.let { PendingFilesDialog(pending = it, onAction = onAction) }
    // The title uses the device from confirmRemove, but OnRemoveConfirm carries no device. Outside
    // taps and the close button both emit OnDismissMenu.
    state.confirmRemove?.let { device ->
        AlertDialog(
            onDismissRequest = { onAction(DeviceListAction.OnDismissMenu) },
            title = {
                Text(
                    text = stringResource(Res.string.devices_remove_confirm_title, device.name),
                    style = NgTheme.type.h2,
                )
            },
            text = { Text(text = stringResource(Res.string.devices_remove_confirm_body), style = NgTheme.type.body) },
            confirmButton = {
                NgButton(
                    text = stringResource(Res.string.devices_remove_confirm),
                    onClick = { onAction(DeviceListAction.OnRemoveConfirm) },
                    style = NgButtonStyle.Danger,
                )
            },
            dismissButton = {
                NgButton(
                    text = stringResource(Res.string.devices_menu_close),
                    onClick = { onAction(DeviceListAction.OnDismissMenu) },
                    style = NgButtonStyle.Tertiary,
                )
            },
            shape = NgShapes.panel,
            containerColor = colors.panel,
        )
    }
}

/**
 * Per-device actions dialog. Each button emits an action that carries this device, and no button
 * closes the menu here, so whether the menu stays open depends on the state produced next. Outside
 * taps and Close emit OnDismissMenu.
 */
@Composable
private fun DeviceMenu(device: DeviceUi, onAction: (DeviceListAction) -> Unit) {
    val colors = NgTheme.colors
    AlertDialog(
        onDismissRequest = { onAction(DeviceListAction.OnDismissMenu) },
        title = { Text(text = device.name, style = NgTheme.type.h2) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Only PAUSED switches the button to Resume with a Play icon. A disconnected
                // device still offers Pause, and either choice emits the same OnTogglePause.
                val isPaused = device.status == DeviceStatus.PAUSED
                NgButton(
                    text = stringResource(
                        if (isPaused) Res.string.devices_menu_resume else Res.string.devices_menu_pause,
                    ),
                    onClick = { onAction(DeviceListAction.OnTogglePause(device)) },
                    icon = if (isPaused) NgIcons.play else NgIcons.pause,
                    modifier = Modifier.fillMaxWidth(),
                )
                // This emits OnShowPendingFiles. The contents come from state.pendingFiles and are
                // drawn by PendingFilesDialog.
                NgButton(
                    text = stringResource(Res.string.devices_menu_pending),
                    onClick = { onAction(DeviceListAction.OnShowPendingFiles(device)) },
                    icon = NgIcons.folder,
                    modifier = Modifier.fillMaxWidth(),
                )
                // This emits OnRenameRequest. The edit itself happens in RenameDialog, driven by
                // state.rename.
                NgButton(
                    text = stringResource(Res.string.devices_menu_rename),
                    onClick = { onAction(DeviceListAction.OnRenameRequest(device)) },
                    icon = NgIcons.edit,
                    modifier = Modifier.fillMaxWidth(),
                )
                // This button does not remove the device. It emits OnRemoveRequest, and the
                // removal only happens through OnRemoveConfirm in the dialog driven by
                // state.confirmRemove.
                NgButton(
                    text = stringResource(Res.string.devices_menu_remove),
                    onClick = { onAction(DeviceListAction.OnRemoveRequest(device)) },
                    style = NgButtonStyle.Danger,
                    icon = NgIcons.close,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        confirmButton = {
            NgButton(
                text = stringResource(Res.string.devices_menu_close),
                onClick = { onAction(DeviceListAction.OnDismissMenu) },
                style = NgButtonStyle.Tertiary,
            )
        },
        shape = NgShapes.panel,
        containerColor = colors.panel,
    )
}

/**
 * Lists a peer's pending files folder by folder, with loading, error and empty states.
 */
@Composable
private fun PendingFilesDialog(pending: PendingFilesUi, onAction: (DeviceListAction) -> Unit) {
    val colors = NgTheme.colors
    // All exits from this dialog emit OnDismissMenu, the same action used by the device menu and
    // the other dialogs.
    AlertDialog(
        onDismissRequest = { onAction(DeviceListAction.OnDismissMenu) },
        title = {
            Text(
                text = stringResource(Res.string.devices_pending_files_title, pending.device.name),
                style = NgTheme.type.h2,
            )
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The branch order sets the priority. If isLoading is true and an error is also
                // set, only the loading text shows; an error beats isEmpty; the folder list shows
                // only when none of the three apply.
                when {
                    pending.isLoading -> Text(
                        text = stringResource(Res.string.devices_pending_files_loading),
                        style = NgTheme.type.sub,
                        color = colors.text2,
                    )
                    pending.error != null ->
                        NgCallout(text = pending.error.asString(), tone = PanelTone.Warn)
                    pending.isEmpty ->
                        Text(
                            text = stringResource(Res.string.devices_pending_files_empty, pending.device.name),
                            style = NgTheme.type.sub,
                            color = colors.text2,
                        )
                    else -> {
                        // Each folder prints its label as a heading, followed by its files in
                        // order, all in the same flat column.
                        pending.folders.forEach { folder ->
                            Text(text = folder.label, style = NgTheme.type.h3, color = colors.text)
                            folder.files.forEach { file ->
                                Column(horizontalAlignment = Alignment.Start) {
                                    Text(text = file.path, style = NgTheme.type.body, color = colors.text)
                                    // A deletion shows the removal text in place of a size.
                                    // Otherwise file.size is used, and when it is null the ?.let
                                    // below adds no second line.
                                    val secondary = when {
                                        file.isDeletion -> stringResource(Res.string.devices_pending_files_removal)
                                        else -> file.size
                                    }
                                    secondary?.let { line ->
                                        Text(text = line, style = NgTheme.type.sub, color = colors.text2)
                                    }
                                }
                            }
                        }
                        // The note appears only when pending.truncated is true. The number in it
                        // is the repository's PENDING_FILES_LIMIT, not a value read from
                        // pending.
                        if (pending.truncated) {
                            Text(
                                text = stringResource(Res.string.devices_pending_files_limit, SyncthingRepository.PENDING_FILES_LIMIT),
                                style = NgTheme.type.sub,
                                color = colors.text2,
                            )
                        }
                    }
                }
            }
        },
        confirmButton = {
            NgButton(
                text = stringResource(Res.string.devices_menu_close),
                onClick = { onAction(DeviceListAction.OnDismissMenu) },
                style = NgButtonStyle.Tertiary,
            )
        },
        shape = NgShapes.panel,
        containerColor = colors.panel,
    )
}

@Composable
private fun RenameDialog(rename: RenameUi, onAction: (DeviceListAction) -> Unit) {
    val colors = NgTheme.colors
    // All exits from this dialog emit OnDismissMenu, the same action the other dialogs use.
    AlertDialog(
        onDismissRequest = { onAction(DeviceListAction.OnDismissMenu) },
        title = { Text(text = stringResource(Res.string.devices_rename_title), style = NgTheme.type.h2) },
        text = {
            NgTextField(
                value = rename.input,
                onValueChange = { onAction(DeviceListAction.OnRenameInputChange(it)) },
                label = stringResource(Res.string.devices_rename_label),
                placeholder = stringResource(Res.string.devices_rename_hint),
            )
        },
        confirmButton = {
            NgButton(
                text = stringResource(Res.string.devices_rename_save),
                onClick = { onAction(DeviceListAction.OnRenameConfirm) },
                style = NgButtonStyle.Primary,
                enabled = rename.canSave,
            )
        },
        dismissButton = {
            NgButton(
                text = stringResource(Res.string.devices_menu_close),
                onClick = { onAction(DeviceListAction.OnDismissMenu) },
                style = NgButtonStyle.Tertiary,
            )
        },
        shape = NgShapes.panel,
        containerColor = colors.panel,
    )
}

/**
 * This preview does not call DeviceListScreen. It repeats part of the layout with sample values,
 * so layout changes above do not reach it automatically. It has no state and emits no actions.
 */
@Composable
@Preview
private fun DeviceListScreenPreview() {
    SyncthingTheme {
        val colors = NgTheme.colors
        // The tab bar gets an empty item list with selected = 0, just to fill the NgScreen slot.
        NgScreen(
            topBar = { NgTopBar(title = stringResource(Res.string.devices_title)) },
            bottomBar = { NgTabBar(items = emptyList(), selectedIndex = 0, onSelect = {}) },
        ) {
            // The own-device card is copied without the QR button.
            NgPanel(
                tone = PanelTone.Selected,
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    NgAvatar(icon = NgIcons.phone, accent = true)
                    Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                        Text(text = stringResource(CoreRes.string.this_phone), style = NgTheme.type.h3, color = colors.text)
                        Text(
                            text = stringResource(Res.string.devices_this_phone_sub),
                            style = NgTheme.type.sub,
                            color = colors.text2,
                        )
                    }
                }
            }
            // This sample peer uses the Warn tone together with a syncing line at 78 percent; no
            // status label is drawn.
            NgPanel(
                tone = PanelTone.Warn,
                contentDescription = "Studio-MacBook-Pro",
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    NgAvatar(initial = "S")
                    Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                        Text(text = "Studio-MacBook-Pro", style = NgTheme.type.h3, color = colors.text)
                        Text(
                            text = stringResource(Res.string.syncing_pct, 78),
                            style = NgTheme.type.sub,
                            color = colors.text2,
                        )
                    }
                }
                // A single chip stands in for the shared-folder row.
                NgChips { NgChip(text = "Photos") }
            }
        }
    }
}

// Slot vazio, passado à tela no conteúdo de exemplo abaixo.
internal val emptySlot: @Composable () -> Unit = {}

// Tela de dispositivos com dados de exemplo.
internal val devicesSample: @Composable () -> Unit = {
    val devices = listOf(
        DeviceUi(
            id = "n", name = "Notebook da Lia", initial = "N",
            status = DeviceStatus.CONNECTED,
            statusLine = UiText.DynamicString("Conectado agora"),
            folders = listOf("Fotos da câmera", "Documentos"),
        ),
        DeviceUi(
            id = "t", name = "Tablet da sala", initial = "T",
            status = DeviceStatus.DISCONNECTED,
            statusLine = UiText.DynamicString("Sem conexão desde sábado"),
            folders = listOf("Músicas"),
        ),
    )
    DeviceListScreen(
        state = DeviceListState(
            coreState = CoreState.Running,
            isLoaded = true,
            devices = devices,
        ),
        tabBar = emptySlot,
        onAction = { },
    )
}
