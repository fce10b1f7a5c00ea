/*
 * Shows a modal dialog of read-only diagnostics for one folder, built entirely from a
 * FolderDetailUi snapshot. Every dismissal and button press is sent upward through onAction as a
 * FolderListAction, so the dialog keeps no state beyond its own scroll position. The caller
 * decides when it closes and when the data refreshes. ErrorsSection chooses one of the per-file
 * error states, Detail draws a label above a value, and the preview feeds in a sample folder that
 * is in error.
 */
package com.zenbefen.meshsync.feature.folders.presentation.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.zenbefen.meshsync.core.designsystem.components.NgButton
import com.zenbefen.meshsync.core.designsystem.components.NgButtonStyle
import com.zenbefen.meshsync.core.designsystem.components.NgCallout
import com.zenbefen.meshsync.core.designsystem.components.PanelTone
import com.zenbefen.meshsync.core.designsystem.components.Tone
import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.designsystem.theme.NgShapes
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.core.designsystem.theme.SyncthingTheme
import com.zenbefen.meshsync.core.domain.repository.SyncthingRepository
import com.zenbefen.meshsync.core.presentation.UiText
import com.zenbefen.meshsync.feature.folders.presentation.resources.Res
import com.zenbefen.meshsync.feature.folders.presentation.resources.folder_detail_close
import com.zenbefen.meshsync.feature.folders.presentation.resources.folder_detail_conflicts
import com.zenbefen.meshsync.feature.folders.presentation.resources.folder_detail_devices_label
import com.zenbefen.meshsync.feature.folders.presentation.resources.folder_detail_error_title
import com.zenbefen.meshsync.feature.folders.presentation.resources.folder_detail_errors_hint
import com.zenbefen.meshsync.feature.folders.presentation.resources.folder_detail_errors_limit
import com.zenbefen.meshsync.feature.folders.presentation.resources.folder_detail_errors_loading
import com.zenbefen.meshsync.feature.folders.presentation.resources.folder_detail_errors_none
import com.zenbefen.meshsync.feature.folders.presentation.resources.folder_detail_errors_title
import com.zenbefen.meshsync.feature.folders.presentation.resources.folder_detail_path_label
import com.zenbefen.meshsync.feature.folders.presentation.resources.folder_detail_refresh
import com.zenbefen.meshsync.feature.folders.presentation.resources.folder_detail_sharing
import com.zenbefen.meshsync.feature.folders.presentation.resources.folders_progress

import org.jetbrains.compose.resources.stringResource

/** Read-only diagnostics for one folder, with shortcuts to refresh, conflicts and sharing. */
@Composable
internal fun FolderDetailDialog(
    detail: FolderDetailUi,
    onAction: (FolderListAction) -> Unit,
) {
    val c = NgTheme.colors
    val folder = detail.folder
    // Tapping outside, pressing back and the Close button all send OnDismissDetail. The dialog
    // never hides itself, so the caller must drop the detail for it to disappear.
    AlertDialog(
        onDismissRequest = { onAction(FolderListAction.OnDismissDetail) },
        title = { Text(folder.label, style = NgTheme.type.h2) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The badge and the size text sit side by side, aligned to the top so a taller
                // badge does not push the size text down to its centre.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    FolderBadgeView(folder.badge)
                    Text(folder.size, style = NgTheme.type.monoSmall, color = c.text2)
                }

                // Sync progress: percent and remaining.
                if (folder.progress != null) {
                    // This line appears only when progress is non-null. percentText and
                    // remainingText each fall back to an empty string through orEmpty, so the
                    // format string always gets two arguments even when one of them is null.
                    Text(
                        stringResource(
                            Res.string.folders_progress,
                            folder.percentText.orEmpty(),
                            folder.remainingText.orEmpty(),
                        ),
                        style = NgTheme.type.monoSmall,
                        color = c.text2,
                    )
                }

                // The folder-level error is shown as a warning callout, but only when it is
                // non-null. It is separate from the per-file errors that ErrorsSection lists next.
                folder.error?.let {
                    NgCallout(
                        text = it,
                        title = stringResource(Res.string.folder_detail_error_title),
                        tone = PanelTone.Warn,
                    )
                }
                // The per-file errors come after the folder-level error and before the path, so
                // every problem sits above the static details.
                ErrorsSection(detail)
                Detail(stringResource(Res.string.folder_detail_path_label), folder.path)
                // The devices row is left out when no device shares the folder. Otherwise the
                // names are joined with a comma, so ["A", "B"] shows as "A, B".
                if (folder.deviceNames.isNotEmpty()) {
                    Detail(
                        stringResource(Res.string.folder_detail_devices_label),
                        folder.deviceNames.joinToString(", "),
                    )
                }

                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Refresh is always offered, whatever the folder's state. It only sends
                    // OnRefreshDetail, and the new data arrives through a new detail.
                    NgButton(
                        stringResource(Res.string.folder_detail_refresh),
                        { onAction(FolderListAction.OnRefreshDetail) },
                        modifier = Modifier.fillMaxWidth(),
                        icon = NgIcons.restart,
                        height = 40.dp,
                    )
                    // A direct shortcut into this folder's conflict list.
                    if (folder.conflicts > 0) {
                        // This button is shown only when the conflict count is above zero, so a
                        // folder with no conflicts never shows an empty shortcut.
                        NgButton(
                            stringResource(Res.string.folder_detail_conflicts),
                            { onAction(FolderListAction.OnOpenConflictsClick) },
                            modifier = Modifier.fillMaxWidth(),
                            icon = NgIcons.warning,
                            height = 40.dp,
                        )
                    }
                    // A direct shortcut to the folder's device sharing.
                    NgButton(
                        stringResource(Res.string.folder_detail_sharing),
                        { onAction(FolderListAction.OnOpenSharingClick) },
                        modifier = Modifier.fillMaxWidth(),
                        icon = NgIcons.shareMap,
                        height = 40.dp,
                    )
                }
            }
        },
        confirmButton = {
            NgButton(
                stringResource(Res.string.folder_detail_close),
                { onAction(FolderListAction.OnDismissDetail) },
                style = NgButtonStyle.Tertiary,
            )
        },
        containerColor = c.panel,
        shape = NgShapes.panel,
    )
}

/** Per-file errors of the folder, or its loading, failed or empty state. The loading hint only shows for folders in error. */
@Composable
private fun ErrorsSection(detail: FolderDetailUi) {
    val c = NgTheme.colors
    // Only a folder whose badge kind is ERROR shows the loading hint. For any other folder the
    // loading state draws nothing, so a healthy folder shows no loading line.
    val folderInError = detail.folder.badge.kind == FolderBadgeKind.ERROR
    // The branches are checked in order and the first true one wins: loading, then load failure,
    // then the error list, then the empty message. If none of them holds, the section draws
    // nothing.
    when {
        detail.isLoadingErrors -> if (folderInError) {
            Text(
                stringResource(Res.string.folder_detail_errors_loading),
                style = NgTheme.type.sub,
                color = c.text2,
            )
        }
        // A failed load replaces the list with a warning callout, with the text produced by
        // loadError.asString().
        detail.loadError != null -> NgCallout(text = detail.loadError.asString(), tone = PanelTone.Warn)
        detail.errors.isNotEmpty() -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(Res.string.folder_detail_errors_title), style = NgTheme.type.h3, color = c.text)
            // Each error shows its path on one line and its message below it in the error colour,
            // in list order.
            detail.errors.forEach { error ->
                Column {
                    Text(error.path, style = NgTheme.type.body, color = c.text)
                    Text(error.message, style = NgTheme.type.monoSmall, color = c.err)
                }
            }
            // The limit notice appears only when errorsTruncated is set. The limit itself is passed
            // as the format argument of that notice.
            if (detail.errorsTruncated) {
                Text(
                    stringResource(Res.string.folder_detail_errors_limit, SyncthingRepository.FOLDER_ERRORS_LIMIT),
                    style = NgTheme.type.sub,
                    color = c.text2,
                )
            }
            // The hint is shown under every non-empty error list, whether or not the list was
            // truncated.
            Text(
                stringResource(Res.string.folder_detail_errors_hint),
                style = NgTheme.type.sub,
                color = c.text2,
            )
        }
        // The empty message depends on hasNoDetails being true. When it is false, this case draws
        // nothing.
        detail.hasNoDetails -> Text(
            stringResource(Res.string.folder_detail_errors_none),
            style = NgTheme.type.sub,
            color = c.text2,
        )
    }
}

/**
 * Draws a small secondary label above its value in body text. The dialog uses it for the path and
 * device rows.
 */
@Composable
private fun Detail(label: String, value: String) {
    val c = NgTheme.colors
    Column {
        Text(label, style = NgTheme.type.sub, color = c.text2)
        Text(value, style = NgTheme.type.body, color = c.text)
    }
}

/**
 * The preview folder has an ERROR badge, one per-file error, no loading and no load failure, so
 * ErrorsSection takes the list branch. Its null progress hides the progress line, and with zero
 * conflicts the conflicts button is hidden as well.
 */
@Preview
@Composable
private fun FolderDetailDialogPreview() = SyncthingTheme {
    FolderDetailDialog(
        detail = FolderDetailUi(
            folder = FolderUi(
                id = "fid", badge = FolderBadge(FolderBadgeKind.ERROR, Tone.Error),
                label = "Photos", path = "/data/sync/photos", size = "5 files", deviceNames = listOf("TestPhone"), progress = null,
                percentText = null, remainingText = null, deviceInitials = listOf("T"), devicesLine = UiText.DynamicString("TestPhone"), conflicts = 0,
            ),
            errors = listOf(FolderErrorUi("a.jpg", "permission denied")),
            isLoadingErrors = false, errorsTruncated = false, loadError = null,
        ),
        onAction = {},
    )
}
