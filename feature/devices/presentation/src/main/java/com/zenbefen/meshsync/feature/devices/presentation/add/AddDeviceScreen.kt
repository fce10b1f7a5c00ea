/*
 * Draws the three-step flow for pairing a device: show this device's own ID as a QR code and text,
 * enter or scan the other device's ID and name, then pick folders to share. AddDeviceRoot gets a
 * view model keyed by the prefilled ID and collects its state with the lifecycle. It also routes
 * one-off events: a scanner launch goes to the platform actions, and the scanned ID comes back as
 * OnScanResult, while Done calls onDone. AddDeviceScreen holds no state of its own. It renders the
 * stepper, the core status callout, the body for state.step and the bottom action bar, and sends
 * every user intent through one onAction callback.
 */
package com.zenbefen.meshsync.feature.devices.presentation.add

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import com.zenbefen.meshsync.core.designsystem.components.NgActionBar
import com.zenbefen.meshsync.core.designsystem.components.NgAvatar
import com.zenbefen.meshsync.core.designsystem.components.NgButton
import com.zenbefen.meshsync.core.designsystem.components.NgButtonStyle
import com.zenbefen.meshsync.core.designsystem.components.NgCallout
import com.zenbefen.meshsync.core.designsystem.components.NgPanel
import com.zenbefen.meshsync.core.designsystem.components.NgScreen
import com.zenbefen.meshsync.core.designsystem.components.NgSectionLabel
import com.zenbefen.meshsync.core.designsystem.components.NgTextField
import com.zenbefen.meshsync.core.designsystem.components.NgTopBar
import com.zenbefen.meshsync.core.designsystem.components.PanelTone
import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.core.designsystem.theme.SyncthingTheme
import com.zenbefen.meshsync.core.presentation.CoreStatusCallout
import com.zenbefen.meshsync.core.presentation.LocalPlatformActions
import com.zenbefen.meshsync.core.presentation.ObserveAsEvents
import com.zenbefen.meshsync.feature.devices.presentation.resources.*
import com.zenbefen.meshsync.feature.devices.presentation.resources.Res
import io.github.alexzhirkevich.qrose.rememberQrCodePainter

@Composable
fun AddDeviceRoot(
    prefillId: String?,
    prefillName: String?,
    onDone: () -> Unit,
) {
    // Keyed by the prefilled ID, so a different prefilled ID gets a fresh instance.
    val viewModel: AddDeviceViewModel = koinViewModel(key = prefillId) {
        // Koin hands these over by position, so the view model definition receives the prefilled
        // ID first and the name second, either of which may be null.
        parametersOf(prefillId, prefillName)
    }
    // With the default minimum state of STARTED, collection pauses while the screen is stopped and
    // the latest state is read again when it resumes.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val platform = LocalPlatformActions.current

    // Events are one-shot signals handled as they arrive, kept apart from state so that
    // recomposition does not re-run them.
    ObserveAsEvents(viewModel.events) { event ->
        when (event) {
            // The platform scanner reports its result through this callback, and the ID goes back
            // into the view model as an ordinary action, so scanned and typed IDs share one path.
            AddDeviceEvent.LaunchScanner ->
                platform.scanQrCode { id -> viewModel.onAction(AddDeviceAction.OnScanResult(id)) }
            AddDeviceEvent.Done -> onDone()
        }
    }

    // Back is caught here and leaves the flow through onDone directly, so OnBackClick never
    // reaches the view model; every other action is forwarded unchanged.
    val onAction: (AddDeviceAction) -> Unit = { action ->
        if (action == AddDeviceAction.OnBackClick) onDone() else viewModel.onAction(action)
    }

    AddDeviceScreen(state = state, onAction = onAction)
}

/**
 * Takes only state and a callback, which is why the preview can drive it with a bare
 * AddDeviceState and a no-op lambda.
 */
@Composable
fun AddDeviceScreen(
    state: AddDeviceState,
    onAction: (AddDeviceAction) -> Unit,
) {
    NgScreen(
        topBar = {
            NgTopBar(
                title = stringResource(Res.string.add_title),
                onBack = { onAction(AddDeviceAction.OnBackClick) },
            )
        },
        bottomBar = { StepActions(state, onAction) },
    ) {
        // Progress comes only from the step enum, so the stepper and the body below can never
        // disagree.
        Stepper(state.step)

        CoreStatusCallout(
            state = state.coreState,
            onStart = { onAction(AddDeviceAction.OnStartCore) },
        )

        // Covers all three AddStep values; adding a step needs a branch here, one in StepActions
        // and a matching label in Stepper.
        when (state.step) {
            AddStep.SHOW_CODE -> ShowCodeStep(state, onAction)
            AddStep.APPROVE -> ApproveStep(state, onAction)
            AddStep.FOLDERS -> FoldersStep(state, onAction)
        }
    }
}

@Composable
private fun Stepper(step: AddStep) {
    val c = NgTheme.colors
    val labels = listOf(Res.string.add_step_show, Res.string.add_step_approve, Res.string.add_step_folders)
    val stepsLabel = stringResource(Res.string.add_steps)
    Row(
        modifier =
            Modifier.fillMaxWidth().semantics(mergeDescendants = true) {
                contentDescription = stepsLabel
            },
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        labels.forEachIndexed { i, res ->
            val current = i == step.ordinal
            val done = i < step.ordinal
            Row(
                modifier = Modifier.weight(if (i < labels.lastIndex) 1f else 0.8f),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (done) {
                    NgAvatar(icon = NgIcons.check, size = 28.dp, accent = true)
                } else {
                    // The index is zero-based, so the badge shows i + 1.
                    NgAvatar(initial = "${i + 1}", size = 28.dp, accent = current)
                }
                Text(
                    text = stringResource(res),
                    color = if (current) c.cyan else c.text2,
                    maxLines = 1,
                    style = if (current) NgTheme.type.bodyStrong.copy(fontSize = NgTheme.type.sub.fontSize) else NgTheme.type.sub,
                )
            }
        }
    }
}

@Composable
private fun ShowCodeStep(
    state: AddDeviceState,
    onAction: (AddDeviceAction) -> Unit,
) {
    val c = NgTheme.colors
    val clipboard = LocalClipboardManager.current

    // An incoming device request — offer to approve it directly.
    state.incoming?.let { incoming ->
        NgCallout(
            tone = PanelTone.Warn,
            icon = NgIcons.devices,
            title = stringResource(Res.string.devices_pending_title, incoming.name),
            text = incoming.id,
        ) {
            NgButton(
                text = stringResource(Res.string.devices_approve),
                onClick = { onAction(AddDeviceAction.OnUseIncoming) },
                style = NgButtonStyle.Primary,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }

    NgPanel(modifier = Modifier.fillMaxWidth(), padding = PaddingValues(16.dp)) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                stringResource(Res.string.add_show_title),
                color = c.text,
                style = NgTheme.type.h2,
                textAlign = TextAlign.Center,
            )
            Text(
                stringResource(Res.string.add_show_body),
                color = c.text2,
                style = NgTheme.type.sub,
                textAlign = TextAlign.Center,
            )

            // White QR tile
            Box(
                modifier =
                    Modifier
                        .size(220.dp)
                        .border(1.dp, c.lineStrong)
                        .background(Color.White)
                        .padding(14.dp),
                contentAlignment = Alignment.Center,
            ) {
                // With an empty ID no QR is encoded and the tile stays a blank white square. The
                // 14 dp inner padding leaves 220 − 2×14 = 192 dp, exactly the image size.
                if (state.myId.isNotEmpty()) {
                    val qrPainter = rememberQrCodePainter(state.myId)
                    Image(
                        painter = qrPainter,
                        contentDescription = stringResource(Res.string.add_qr_description), // QR encodes the raw ID, not this
                        modifier = Modifier.size(192.dp),
                    )
                }
            }

            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                NgSectionLabel(stringResource(Res.string.add_text_code))
                // Shows the same raw ID as the QR code, so it can be read aloud or typed on the
                // other device.
                Text(
                    text = state.myId,
                    color = c.text,
                    style = NgTheme.type.code,
                    textAlign = TextAlign.Center,
                )
            }

            // Copies the plain ID with no styling, the same string the QR encodes.
            NgButton(
                text = stringResource(Res.string.add_copy),
                onClick = { clipboard.setText(AnnotatedString(state.myId)) },
                style = NgButtonStyle.Tertiary,
                icon = NgIcons.copy,
                height = 44.dp,
            )
        }
    }

    NgCallout(
        text = stringResource(Res.string.add_wait_hint),
    )
}

@Composable
private fun ApproveStep(
    state: AddDeviceState,
    onAction: (AddDeviceAction) -> Unit,
) {
    // Holds only the inputs; the confirm and scan buttons for this step live in StepActions in the
    // bottom bar.
    Text(
        stringResource(Res.string.add_approve_title),
        color = NgTheme.colors.text,
        style = NgTheme.type.h2,
    )

    // A controlled field: each keystroke goes to the view model as OnIdChange, and the text shown
    // is whatever state.deviceIdInput becomes. The showIdError flag drives both the red styling
    // and the helper text, so the invalid message and the error colour always appear together.
    // Multi-line lets a long ID wrap, and the keyboard starts in capitals.
    NgTextField(
        value = state.deviceIdInput,
        onValueChange = { onAction(AddDeviceAction.OnIdChange(it)) },
        label = stringResource(Res.string.add_device_id),
        hint =
            stringResource(
                if (state.showIdError) {
                    Res.string.add_device_id_invalid
                } else {
                    Res.string.add_device_id_hint
                },
            ),
        isError = state.showIdError,
        singleLine = false,
        textStyle = NgTheme.type.code,
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
    )

    // Also controlled through state; a blank name is allowed, and the folders step then falls back
    // to the parsed ID.
    NgTextField(
        value = state.nameInput,
        onValueChange = { onAction(AddDeviceAction.OnNameChange(it)) },
        label = stringResource(Res.string.add_device_name),
        placeholder = stringResource(Res.string.add_device_name_placeholder),
    )
}

@Composable
private fun FoldersStep(
    state: AddDeviceState,
    onAction: (AddDeviceAction) -> Unit,
) {
    val c = NgTheme.colors
    // The title prefers the typed name and otherwise uses the short form of the parsed ID. For
    // example, a name of "  " is blank, so parsedId.short is used, or an empty string when no ID
    // was parsed.
    val deviceName = state.nameInput.ifBlank { state.parsedId?.short ?: "" }

    Text(
        stringResource(Res.string.add_folders_title, deviceName),
        color = c.text,
        style = NgTheme.type.h2,
    )
    Text(
        stringResource(Res.string.add_folders_body),
        color = c.text2,
        style = NgTheme.type.sub,
    )

    // With no folders the loop below draws nothing, so this line is the only content under the
    // heading.
    if (state.folders.isEmpty()) {
        Text(
            stringResource(Res.string.add_folders_none),
            color = c.text2,
            style = NgTheme.type.sub,
        )
    }

    // The whole panel is the toggle target with a checkbox role. The Checkbox inside has a null
    // onCheckedChange, so it only displays the state, and one tap sends exactly one OnToggleFolder
    // carrying the folder's id.
    state.folders.forEach { f ->
        NgPanel(
            modifier =
                Modifier.fillMaxWidth().toggleable(
                    value = f.checked,
                    onValueChange = { onAction(AddDeviceAction.OnToggleFolder(f.id)) },
                    role = Role.Checkbox,
                ),
            tone = if (f.checked) PanelTone.Selected else PanelTone.Default,
            padding = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                NgAvatar(icon = NgIcons.folder)
                Text(f.label, color = c.text, style = NgTheme.type.body, modifier = Modifier.weight(1f))
                Checkbox(
                    checked = f.checked,
                    onCheckedChange = null,
                    colors = CheckboxDefaults.colors(checkedColor = c.cyan, uncheckedColor = c.lineStrong, checkmarkColor = c.bg),
                )
            }
        }
    }
}

@Composable
private fun StepActions(
    state: AddDeviceState,
    onAction: (AddDeviceAction) -> Unit,
) {
    val c = NgTheme.colors
    NgActionBar {
        // Any error from the view model shows above the buttons, whatever the current step.
        state.error?.let { e ->
            Text(
                text = e.asString(),
                color = c.err,
                style = NgTheme.type.sub,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        when (state.step) {
            // From the first step the user either scans the other device's code or switches to
            // typing it in.
            AddStep.SHOW_CODE -> {
                NgButton(
                    text = stringResource(Res.string.add_scan),
                    onClick = { onAction(AddDeviceAction.OnScanClick) },
                    style = NgButtonStyle.Primary,
                    icon = NgIcons.qr,
                    modifier = Modifier.fillMaxWidth(),
                )
                NgButton(
                    text = stringResource(Res.string.add_manual),
                    onClick = { onAction(AddDeviceAction.OnManualClick) },
                    style = NgButtonStyle.Tertiary,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            AddStep.APPROVE -> {
                NgButton(
                    text = stringResource(Res.string.add_confirm_device),
                    onClick = { onAction(AddDeviceAction.OnConfirmDevice) },
                    style = NgButtonStyle.Primary,
                    icon = NgIcons.plus,
                    enabled = state.deviceIdInput.isNotBlank() && !state.isSubmitting && state.coreReady,
                    modifier = Modifier.fillMaxWidth(),
                )
                // A scan stays offered here so a typed ID can be replaced by a scanned one.
                NgButton(
                    text = stringResource(Res.string.add_scan),
                    onClick = { onAction(AddDeviceAction.OnScanClick) },
                    style = NgButtonStyle.Tertiary,
                    icon = NgIcons.qr,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            AddStep.FOLDERS -> {
                NgButton(
                    text = stringResource(Res.string.add_finish),
                    onClick = { onAction(AddDeviceAction.OnFinish) },
                    style = NgButtonStyle.Primary,
                    icon = NgIcons.check,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.isSubmitting,
                )
                NgButton(
                    text = stringResource(Res.string.add_skip),
                    onClick = { onAction(AddDeviceAction.OnSkipFolders) },
                    style = NgButtonStyle.Tertiary,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

@Preview
@Composable
private fun AddDeviceScreenPreview() {
    // Previews the first step with default state inside the app theme.
    SyncthingTheme {
        AddDeviceScreen(
            state = AddDeviceState(),
            onAction = {},
        )
    }
}
