/*
 * Holds the app's release history as a fixed, in-memory list of versions, each carrying
 * categorized items whose text is a localized string resource. The object builds the list once, on
 * first access, and nothing here changes it afterward. Callers fetch a single version's notes
 * through forVersion, which scans that list by exact version string.
 *
 * Shows one release note as a modal dialog: a title built from the note's version, a scrollable
 * column of entries, and a single close button. The close button and any outside dismissal both
 * call the same onDismiss callback. The caller therefore decides whether the dialog stays visible.
 * The composable keeps no state of its own beyond the scroll position.
 */
package com.zenbefen.meshsync.core.presentation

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
import androidx.compose.ui.unit.dp

import com.zenbefen.meshsync.core.designsystem.components.NgButton
import com.zenbefen.meshsync.core.designsystem.components.NgButtonStyle
import com.zenbefen.meshsync.core.designsystem.theme.NgShapes
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.core.presentation.resources.Res
import com.zenbefen.meshsync.core.presentation.resources.release_notes_1_18_0_fixed_progress
import com.zenbefen.meshsync.core.presentation.resources.release_notes_1_18_0_new_pending
import com.zenbefen.meshsync.core.presentation.resources.release_notes_1_18_0_new_popup
import com.zenbefen.meshsync.core.presentation.resources.release_notes_1_19_0_new_share
import com.zenbefen.meshsync.core.presentation.resources.release_notes_1_20_0_changed_folder_details
import com.zenbefen.meshsync.core.presentation.resources.release_notes_1_21_0_new_update_notice
import com.zenbefen.meshsync.core.presentation.resources.release_notes_close
import com.zenbefen.meshsync.core.presentation.resources.release_notes_title

import org.jetbrains.compose.resources.stringResource

object ReleaseNotes {
    /**
     * Kept newest first, from 1.21.0 down to 1.18.0; one version may carry several items of mixed
     * kinds, as 1.18.0 has two New and one Fixed.
     */
    val entries: List<ReleaseNote> = listOf(
        ReleaseNote(
            version = "1.21.0",
            items = listOf(
                ReleaseNoteItem(
                    kind = ReleaseNoteKind.New,
                    text = Res.string.release_notes_1_21_0_new_update_notice,
                ),
            ),
        ),
        ReleaseNote(
            version = "1.20.0",
            items = listOf(
                ReleaseNoteItem(
                    kind = ReleaseNoteKind.Changed,
                    text = Res.string.release_notes_1_20_0_changed_folder_details,
                ),
            ),
        ),
        ReleaseNote(
            version = "1.19.0",
            items = listOf(
                ReleaseNoteItem(
                    kind = ReleaseNoteKind.New,
                    text = Res.string.release_notes_1_19_0_new_share,
                ),
            ),
        ),
        ReleaseNote(
            version = "1.18.0",
            items = listOf(
                ReleaseNoteItem(
                    kind = ReleaseNoteKind.New,
                    text = Res.string.release_notes_1_18_0_new_popup,
                ),
                ReleaseNoteItem(
                    kind = ReleaseNoteKind.New,
                    text = Res.string.release_notes_1_18_0_new_pending,
                ),
                ReleaseNoteItem(
                    kind = ReleaseNoteKind.Fixed,
                    text = Res.string.release_notes_1_18_0_fixed_progress,
                ),
            ),
        ),
    )

    /**
     * Matches by plain string equality, so forVersion("1.20") returns null rather than the 1.20.0
     * entry; an unknown or empty version also yields null, and a duplicated version would return
     * its earlier entry.
     */
    fun forVersion(version: String): ReleaseNote? =
        entries.firstOrNull { it.version == version }
}

/**
 * Must be called from composition, and the caller should stop showing it once onDismiss fires,
 * since nothing here hides the dialog.
 */
@Composable
fun ReleaseNotesDialog(notes: ReleaseNote, onDismiss: () -> Unit) {
    val c = NgTheme.colors
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            NgButton(
                text = stringResource(Res.string.release_notes_close),
                onClick = onDismiss,
                style = NgButtonStyle.Primary,
            )
        },
        title = {
            Text(
                text = stringResource(Res.string.release_notes_title, notes.version),
                style = NgTheme.type.h2,
            )
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Items render in list order, and an empty list leaves only the title and button.
                // The vertical scroll keeps a long list inside the dialog.
                notes.items.forEach { item ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The kind label comes first, in a muted small mono style, and takes only
                        // its natural width.
                        Text(
                            text = stringResource(item.kind.label),
                            color = c.text2,
                            style = NgTheme.type.monoSmall,
                        )
                        // weight(1f) gives this text all the remaining row width, so long text
                        // wraps beside the label instead of pushing it aside.
                        Text(
                            text = stringResource(item.text),
                            modifier = Modifier.weight(1f),
                            style = NgTheme.type.body,
                        )
                    }
                }
            }
        },
        shape = NgShapes.panel,
        containerColor = c.panel,
    )
}
