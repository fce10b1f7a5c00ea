/*
 * Renders the manual-edit part of a text conflict screen in Compose, along with its finish bar and
 * a preview. Editor is stateless: it shows state.editorText and state.editorHasMarkers, and
 * reports every keystroke and the discard tap through onAction as TextConflictAction values. The
 * caller owns the text and feeds it back through state. FinishBar and the preview pass their
 * inputs on to finishBarContent and previewContent.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.zenbefen.meshsync.core.designsystem.components.NgActionBar
import com.zenbefen.meshsync.core.designsystem.components.NgButton
import com.zenbefen.meshsync.core.designsystem.components.NgButtonStyle
import com.zenbefen.meshsync.core.designsystem.components.NgCallout
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.core.designsystem.theme.SyncthingTheme
import com.zenbefen.meshsync.core.presentation.UiText
import com.zenbefen.meshsync.feature.conflicts.domain.model.VersionSide
import com.zenbefen.meshsync.feature.conflicts.presentation.common.VersionUi
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.Res
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_edit_active
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_edit_discard
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_edit_hint
import org.jetbrains.compose.resources.stringResource

/**
 * The text field shows only state.editorText. Each change is sent as OnEditorChanged, so typing
 * appears on screen only after the caller puts the new text back into state.
 */
@Composable
private fun Editor(state: TextConflictState, onAction: (TextConflictAction) -> Unit) {
    val c = NgTheme.colors
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        NgCallout(stringResource(Res.string.text_edit_hint))

        // The minimum height of 240dp keeps an empty or short text easy to tap. Longer content
        // grows the field past that height.
        BasicTextField(
            value = state.editorText,
            onValueChange = { onAction(TextConflictAction.OnEditorChanged(it)) },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 240.dp)
                .background(c.bg)
                // Warn-coloured border while the text still holds conflict markers
                .border(1.dp, if (state.editorHasMarkers) c.warn else c.lineStrong)
                .padding(12.dp),
            textStyle = NgTheme.type.code.copy(color = c.text),
            cursorBrush = SolidColor(c.cyan),
        )

        Text(
            text = stringResource(Res.string.text_edit_active),
            color = c.text2,
            style = NgTheme.type.sub,
        )

        // The button only sends OnDiscardEdit. Whatever the discard resets is decided by whoever
        // handles onAction.
        NgButton(
            text = stringResource(Res.string.text_edit_discard),
            onClick = { onAction(TextConflictAction.OnDiscardEdit) },
            modifier = Modifier.fillMaxWidth(),
            style = NgButtonStyle.Danger,
        )
    }
}

/**
 * Passes state and onAction to finishBarContent unchanged, so the bar's actions reach the same
 * handler as the editor's.
 */
@Composable
private fun FinishBar(state: TextConflictState, onAction: (TextConflictAction) -> Unit) {
    NgActionBar {
        finishBarContent(state, onAction)
    }
}

@Preview
@Composable
private fun TextConflictScreenPreview() {
    // The two samples cover both VersionSide values. The CURRENT one is marked as this device, and
    // the COPY one comes from another device with a later modifiedAt.
    val mine = VersionUi(
        side = VersionSide.CURRENT,
        deviceName = UiText.DynamicString("Este celular"),
        deviceInitial = "E",
        isThisDevice = true,
        modifiedAt = "14:32",
        subtitle = null,
        sizeText = "1 KB",
    )
    val theirs = VersionUi(
        side = VersionSide.COPY,
        deviceName = UiText.DynamicString("Notebook da Lia"),
        deviceInitial = "N",
        isThisDevice = false,
        modifiedAt = "14:35",
        subtitle = null,
        sizeText = "1 KB",
    )
    // SyncthingTheme wraps previewContent so that its content renders inside that theme.
    SyncthingTheme {
        previewContent(mine, theirs)
    }
}
