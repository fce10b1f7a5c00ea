/*
 * Renders the per-folder ignore-pattern editor and connects it to its view model. IgnoreRoot
 * collects the state, turns the Saved event into onDone, and handles back clicks itself,
 * forwarding every other action to the view model. IgnoreScreen holds no state of its own: it
 * switches on the phase between a loading text, a retry callout and the ready editor, and adds the
 * save bar only in the ready phase. In the ready phase the advanced flag chooses between the
 * simple editor and a free-text editor. The simple editor builds rules from toggleable presets, a
 * single input field and a removable list, and the free-text editor comes with a pattern cheat
 * sheet.
 */
package com.zenbefen.meshsync.feature.folders.presentation.ignore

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
import com.zenbefen.meshsync.core.designsystem.components.NgButton
import com.zenbefen.meshsync.core.designsystem.components.NgButtonStyle
import com.zenbefen.meshsync.core.designsystem.components.NgCallout
import com.zenbefen.meshsync.core.designsystem.components.NgIconButton
import com.zenbefen.meshsync.core.designsystem.components.NgPanel
import com.zenbefen.meshsync.core.designsystem.components.NgScreen
import com.zenbefen.meshsync.core.designsystem.components.NgSectionLabel
import com.zenbefen.meshsync.core.designsystem.components.NgTextField
import com.zenbefen.meshsync.core.designsystem.components.NgTopBar
import com.zenbefen.meshsync.core.designsystem.components.NgActionBar
import com.zenbefen.meshsync.core.designsystem.components.PanelTone
import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.core.designsystem.theme.SyncthingTheme
import com.zenbefen.meshsync.core.domain.model.IgnorePreset
import com.zenbefen.meshsync.core.domain.model.IgnoreRule
import com.zenbefen.meshsync.core.presentation.ObserveAsEvents
import com.zenbefen.meshsync.feature.folders.presentation.resources.*
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Entry point for one folder. The view model is keyed by folderId, so each folder gets its own
 * instance instead of reusing one created for another folder, and parametersOf hands the same
 * folderId to its constructor.
 */
@Composable
fun IgnoreRoot(
    folderId: String,
    onDone: () -> Unit,
    viewModel: IgnoreViewModel = koinViewModel(key = folderId) { parametersOf(folderId) },
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the
    // screen does not keep observing while it is in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Saved is the only event handled; when the view model emits it, the screen is left through
    // onDone.
    ObserveAsEvents(viewModel.events) { event ->
        when (event) {
            IgnoreEvent.Saved -> onDone()
        }
    }
    // OnBackClick is caught here and never reaches the view model, so back leaves at once even
    // when isDirty is true; every other action is passed to viewModel.onAction.
    IgnoreScreen(
        state = state,
        onAction = { action ->
            if (action is IgnoreAction.OnBackClick) onDone() else viewModel.onAction(action)
        },
    )
}

@Composable
fun IgnoreScreen(
    state: IgnoreState,
    onAction: (IgnoreAction) -> Unit,
) {
    // bottomBar takes either a composable lambda or null, and null during LOADING and LOAD_ERROR
    // means no action bar is drawn in those phases.
    NgScreen(
        topBar = {
            NgTopBar(
                title = stringResource(Res.string.ignore_title),
                onBack = { onAction(IgnoreAction.OnBackClick) },
            )
        },
        bottomBar = if (state.phase == IgnorePhase.READY) {
            {
                NgActionBar {
                    // The when has no else and the error branch comes first, so an error hides the
                    // unsaved note. For example, with error set and isDirty true only the red
                    // error line shows, and with neither set only the button remains.
                    when {
                        state.error != null -> {
                            Text(
                                text = state.error.asString(),
                                style = NgTheme.type.sub,
                                color = NgTheme.colors.err,
                                textAlign = TextAlign.Center,
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                        state.isDirty -> {
                            Text(
                                text = stringResource(Res.string.ignore_unsaved),
                                style = NgTheme.type.sub,
                                color = NgTheme.colors.text2,
                                textAlign = TextAlign.Center,
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                    }
                    // Enabled only for isDirty && !isSaving. With isDirty true and isSaving true
                    // it is disabled, which blocks a second save while one is running; with
                    // isDirty false nothing can be saved.
                    NgButton(
                        text = stringResource(Res.string.ignore_save),
                        onClick = { onAction(IgnoreAction.OnSave) },
                        modifier = Modifier.fillMaxWidth(),
                        style = NgButtonStyle.Primary,
                        icon = NgIcons.check,
                        enabled = state.isDirty && !state.isSaving,
                    )
                }
            }
        } else {
            null
        },
    ) {
        // The when covers all three phases and only the READY branch shows editable content.
        when (state.phase) {
            IgnorePhase.LOADING -> {
                Text(
                    text = stringResource(Res.string.ignore_loading),
                    style = NgTheme.type.sub,
                    color = NgTheme.colors.text2,
                )
            }
            IgnorePhase.LOAD_ERROR -> {
                // state.error may be null in this phase, in which case the callout text falls back
                // to orEmpty() instead of failing.
                NgCallout(
                    text = state.error?.asString().orEmpty(),
                    tone = PanelTone.Warn,
                ) {
                    // Retry only sends OnRetry, and the view model decides how to load again.
                    NgButton(
                        text = stringResource(Res.string.ignore_retry),
                        onClick = { onAction(IgnoreAction.OnRetry) },
                        modifier = Modifier.fillMaxWidth(),
                        icon = NgIcons.restart,
                    )
                }
            }
            IgnorePhase.READY -> {
                Text(
                    text = stringResource(Res.string.ignore_for_folder, state.folderLabel),
                    style = NgTheme.type.h3,
                    color = NgTheme.colors.text,
                )
                // The advanced flag is flipped by the OnAdvancedChange buttons at the bottom of
                // each editor, so each mode offers the way into the other.
                if (state.advanced) {
                    AdvancedEditor(state, onAction)
                } else {
                    SimpleEditor(state, onAction)
                }
            }
        }
    }
}

/**
 * Emits its sections directly into the NgScreen content in this order: intro callout, presets, add
 * field, rule list and the switch to advanced mode.
 */
@Composable
private fun SimpleEditor(
    state: IgnoreState,
    onAction: (IgnoreAction) -> Unit,
) {
    NgCallout(text = stringResource(Res.string.ignore_intro))

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        NgSectionLabel(text = stringResource(Res.string.ignore_quick))
        // Each entry is destructured into a preset and its on flag, and rows appear in the order
        // of state.presets. The whole panel is toggleable with the Checkbox role, so a tap
        // anywhere sends OnTogglePreset, and the panel tone switches to Selected when on.
        state.presets.forEach { (preset, on) ->
            NgPanel(
                modifier = Modifier
                    .fillMaxWidth()
                    .toggleable(
                        value = on,
                        role = Role.Checkbox,
                        onValueChange = { onAction(IgnoreAction.OnTogglePreset(preset)) },
                    ),
                tone = if (on) PanelTone.Selected else PanelTone.Default,
                padding = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // weight(1f) gives the text column all width left over, pushing the checkbox
                    // to the end of the row.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = stringResource(preset.title()),
                            style = NgTheme.type.body,
                            color = NgTheme.colors.text,
                        )
                        Text(
                            text = stringResource(preset.body()),
                            style = NgTheme.type.sub,
                            color = NgTheme.colors.text2,
                        )
                    }
                    // onCheckedChange is null, so the checkbox only displays the flag and is not a
                    // separate click target; taps go to the panel's toggleable modifier.
                    Checkbox(
                        checked = on,
                        onCheckedChange = null,
                        colors = CheckboxDefaults.colors(
                            checkedColor = NgTheme.colors.cyan,
                            uncheckedColor = NgTheme.colors.lineStrong,
                            checkmarkColor = NgTheme.colors.bg,
                        ),
                    )
                }
            }
        }
    }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        NgSectionLabel(text = stringResource(Res.string.ignore_add_section))
        // Typing only sends OnInputChange. Any message from the view model comes back as
        // state.inputError, which replaces the default hint and switches the field into its error
        // style.
        NgTextField(
            value = state.input,
            onValueChange = { onAction(IgnoreAction.OnInputChange(it)) },
            label = stringResource(Res.string.ignore_add_label),
            placeholder = stringResource(Res.string.ignore_add_placeholder),
            hint = state.inputError?.asString() ?: stringResource(Res.string.ignore_add_hint),
            isError = state.inputError != null,
            textStyle = NgTheme.type.mono14,
        )
        // The add button has no enabled condition, so OnAddClick is sent even for empty input, and
        // any rejection shows up through inputError.
        NgButton(
            text = stringResource(Res.string.ignore_add_button),
            onClick = { onAction(IgnoreAction.OnAddClick) },
            modifier = Modifier.fillMaxWidth(),
            icon = NgIcons.plus,
        )
    }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        NgSectionLabel(text = stringResource(Res.string.ignore_list_section))
        // With no rules this message shows and the forEach below emits nothing.
        if (state.rules.isEmpty()) {
            Text(
                text = stringResource(Res.string.ignore_list_empty),
                style = NgTheme.type.sub,
                color = NgTheme.colors.text2,
            )
        }
        // Removal identifies a rule by its line text, not by its position in the list.
        state.rules.forEach { rule ->
            RuleRow(rule = rule, onRemove = { onAction(IgnoreAction.OnRemove(rule.line)) })
        }
    }

    // Opens the free-text editor by sending OnAdvancedChange(true).
    NgButton(
        text = stringResource(Res.string.ignore_advanced_button),
        onClick = { onAction(IgnoreAction.OnAdvancedChange(true)) },
        modifier = Modifier.fillMaxWidth(),
        icon = NgIcons.edit,
    )
}

/**
 * One rule as a row: the raw pattern line in monospace, a label for its kind, and a close button
 * that calls onRemove.
 */
@Composable
private fun RuleRow(
    rule: IgnoreRule,
    onRemove: () -> Unit,
) {
    // Start padding is 16dp but end padding only 4dp, which puts the close button near the right
    // edge.
    NgPanel(
        modifier = Modifier.fillMaxWidth(),
        padding = PaddingValues(start = 16.dp, top = 4.dp, end = 4.dp, bottom = 4.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = rule.line,
                    style = NgTheme.type.mono14,
                    color = NgTheme.colors.text,
                )
                // The when is used as an expression without else, so every IgnoreRule subtype
                // needs a branch here. FileType shows its extension in the label, while Comment
                // and Advanced share one generic label.
                Text(
                    text = when (rule) {
                        is IgnoreRule.FileType -> stringResource(Res.string.ignore_kind_file_type, rule.extension)
                        is IgnoreRule.Name -> stringResource(Res.string.ignore_kind_name)
                        is IgnoreRule.Comment, is IgnoreRule.Advanced -> stringResource(Res.string.ignore_kind_advanced)
                    },
                    style = NgTheme.type.sub,
                    color = NgTheme.colors.text2,
                )
            }
            // The content description includes the rule's line, so a screen reader says which rule
            // the button removes.
            NgIconButton(
                icon = NgIcons.close,
                contentDescription = stringResource(Res.string.ignore_remove, rule.line),
                onClick = onRemove,
            )
        }
    }
}

/**
 * Edits the whole ignore text as a single multi-line field, and every change sends OnTextChange
 * with the full new text.
 */
@Composable
private fun AdvancedEditor(
    state: IgnoreState,
    onAction: (IgnoreAction) -> Unit,
) {
    NgCallout(text = stringResource(Res.string.ignore_advanced_intro))

    NgTextField(
        value = state.text,
        onValueChange = { onAction(IgnoreAction.OnTextChange(it)) },
        label = stringResource(Res.string.ignore_advanced_editor),
        singleLine = false,
        textStyle = NgTheme.type.mono14,
    )

    // A read-only cheat sheet that lists each example pattern from helpItems above its translated
    // explanation.
    NgPanel(modifier = Modifier.fillMaxWidth()) {
        NgSectionLabel(text = stringResource(Res.string.ignore_help_title))
        helpItems.forEach { (pattern, description) ->
            Column {
                Text(
                    text = pattern,
                    style = NgTheme.type.mono14,
                    color = NgTheme.colors.text,
                )
                Text(
                    text = stringResource(description),
                    style = NgTheme.type.sub,
                    color = NgTheme.colors.text2,
                )
            }
        }
    }

    // Goes back to the simple editor by sending OnAdvancedChange(false).
    NgButton(
        text = stringResource(Res.string.ignore_simple_button),
        onClick = { onAction(IgnoreAction.OnAdvancedChange(false)) },
        modifier = Modifier.fillMaxWidth(),
        icon = NgIcons.back,
    )
}

/**
 * Exhaustive when over the enum: adding an IgnorePreset value needs an entry here and in body().
 */
private fun IgnorePreset.title(): StringResource = when (this) {
    IgnorePreset.TEMPORARY_FILES -> Res.string.ignore_preset_temporary_title
    IgnorePreset.SYSTEM_FILES -> Res.string.ignore_preset_system_title
    IgnorePreset.ANDROID_LEFTOVERS -> Res.string.ignore_preset_android_title
    IgnorePreset.PROGRAMMING_FOLDERS -> Res.string.ignore_preset_programming_title
}

/**
 * Supplies the description line shown under each preset title in SimpleEditor.
 */
private fun IgnorePreset.body(): StringResource = when (this) {
    IgnorePreset.TEMPORARY_FILES -> Res.string.ignore_preset_temporary_body
    IgnorePreset.SYSTEM_FILES -> Res.string.ignore_preset_system_body
    IgnorePreset.ANDROID_LEFTOVERS -> Res.string.ignore_preset_android_body
    IgnorePreset.PROGRAMMING_FOLDERS -> Res.string.ignore_preset_programming_body
}

/** Example patterns shown in the advanced editor, paired with their help text. */
private val helpItems: List<Pair<String, StringResource>> = listOf(
    "*.log" to Res.string.ignore_help_star,
    "**/cache" to Res.string.ignore_help_doublestar,
    "photo?.jpg" to Res.string.ignore_help_question,
    "*.{jpg,png}" to Res.string.ignore_help_braces,
    "/Downloads" to Res.string.ignore_help_root,
    "!keep.txt" to Res.string.ignore_help_not,
    "(?i)readme*" to Res.string.ignore_help_case,
    "(?d)Thumbs.db" to Res.string.ignore_help_delete,
    "// note" to Res.string.ignore_help_comment,
)

/**
 * Preview of the READY phase with two rules, so it shows the rule list, the kind labels and the
 * save bar.
 */
@Preview
@Composable
private fun IgnoreScreenPreview() {
    SyncthingTheme {
        IgnoreScreen(
            state = IgnoreState(
                folderLabel = "Photos",
                phase = IgnorePhase.READY,
                text = "*.tmp\n.Trash-1000",
            ),
            onAction = {},
        )
    }
}

/**
 * Preview of the advanced editor with two lines of text. Because isDirty is true, it shows an
 * enabled Save button and the unsaved note, as long as the default state has no error and is not
 * saving.
 */
@Preview
@Composable
private fun IgnoreScreenAdvancedPreview() {
    SyncthingTheme {
        IgnoreScreen(
            state = IgnoreState(
                folderLabel = "Photos",
                phase = IgnorePhase.READY,
                advanced = true,
                text = "// comment\n/Thumbs.db",
                savedText = "",
            ),
            onAction = {},
        )
    }
}
