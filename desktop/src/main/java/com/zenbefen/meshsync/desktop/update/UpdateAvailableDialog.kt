/*
 * Shows a Material 3 alert dialog announcing a newer release, styled from the app theme and filled
 * from localized string resources. The latest version goes into the title and the installed one
 * into a secondary line. The dialog keeps no state of its own, so it stays visible for as long as
 * the caller keeps composing it.
 */
package com.zenbefen.meshsync.desktop.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.zenbefen.meshsync.core.designsystem.components.NgButton
import com.zenbefen.meshsync.core.designsystem.components.NgButtonStyle
import com.zenbefen.meshsync.core.designsystem.theme.NgShapes
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.desktop.resources.Res
import com.zenbefen.meshsync.desktop.resources.update_available_body
import com.zenbefen.meshsync.desktop.resources.update_available_dismiss
import com.zenbefen.meshsync.desktop.resources.update_available_download
import com.zenbefen.meshsync.desktop.resources.update_available_installed
import com.zenbefen.meshsync.desktop.resources.update_available_title
import org.jetbrains.compose.resources.stringResource

/**
 * The Download button calls only onDownload. Both the Dismiss button and a dismiss request from
 * outside the dialog call onDismiss.
 */
@Composable
internal fun UpdateAvailableDialog(
    latest: String,
    current: String,
    onDownload: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The theme palette is read once, then used for the container color and the secondary text
    // color.
    val c = NgTheme.colors
    AlertDialog(
        onDismissRequest = onDismiss,
        shape = NgShapes.panel,
        containerColor = c.panel,
        title = { Text(stringResource(Res.string.update_available_title, latest), style = NgTheme.type.h2) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The installed version is set in small monospace type with the secondary color,
                // so it reads apart from the body text.
                Text(
                    stringResource(Res.string.update_available_installed, current),
                    style = NgTheme.type.monoSmall,
                    color = c.text2,
                )
                // This body string takes no format arguments.
                Text(stringResource(Res.string.update_available_body), style = NgTheme.type.body)
            }
        },
        confirmButton = {
            NgButton(
                text = stringResource(Res.string.update_available_download),
                onClick = onDownload,
                style = NgButtonStyle.Primary,
            )
        },
        dismissButton = {
            NgButton(stringResource(Res.string.update_available_dismiss), onDismiss)
        },
    )
}
