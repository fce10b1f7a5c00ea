/*
 * Renders a labelled input with a border, built on BasicTextField so that its colours, border and
 * padding all come from NgTheme. The caller owns the text: value comes in, each edit goes out
 * through onValueChange, and the field shows only what the caller passes back. isError turns both
 * the border and the supporting text to the error colour.
 */
package com.zenbefen.meshsync.core.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme

/** Bordered text field with a section label above it, an optional placeholder and an optional hint below. */
@Composable
fun NgTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    hint: String? = null,
    isError: Boolean = false,
    singleLine: Boolean = true,
    textStyle: TextStyle = NgTheme.type.body,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    val c = NgTheme.colors
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        NgSectionLabel(label)
        // The border is 1dp, using lineStrong normally and err when isError is true.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth().background(c.bg).border(1.dp, if (isError) c.err else c.lineStrong),
            textStyle = textStyle.copy(color = c.text),
            keyboardOptions = keyboardOptions,
            singleLine = singleLine,
            cursorBrush = SolidColor(c.cyan),
            decorationBox = { inner ->
                Box(modifier = Modifier.padding(horizontal = 12.dp, vertical = 12.dp), contentAlignment = Alignment.TopStart) {
                    // The placeholder shows only while value is empty. For example, value "" with
                    // placeholder "Name" shows "Name", and typing one character hides it.
                    if (value.isEmpty() && placeholder != null) {
                        // It reuses textStyle so it lines up with typed text, but in the disabled
                        // colour.
                        Text(placeholder, color = c.disabledText, style = textStyle)
                    }
                    // This is drawn after the placeholder, so the cursor and text sit on top of
                    // it.
                    inner()
                }
            },
        )
        // Nothing is added when hint is null, so the Column's 6dp spacing adds no gap
        // below.
        if (hint != null) {
            Text(hint, color = if (isError) c.err else c.text2, style = NgTheme.type.sub)
        }
    }
}
