/*
 * Draws one row of the file list inside a lazy list. Each invoke looks up the entry by index,
 * colors the row from its selected flag, and sends taps and long-presses to the action callback
 * with the entry's path. The semantics and click objects are remembered, keyed on the entry and
 * callback, so they are rebuilt only when those change. Folders show a folder icon, marked when
 * shared, and files show a generic icon. The name and an optional size follow.
 */
package com.zenbefen.meshsync.feature.files.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.zenbefen.meshsync.core.designsystem.components.NgFolderIcon
import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.designsystem.theme.NgColors
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.feature.files.presentation.resources.Res
import com.zenbefen.meshsync.feature.files.presentation.resources.files_folder_synced

import org.jetbrains.compose.resources.stringResource

/**
 * Items is the list that indexes are resolved against, and an index outside it makes the lookup
 * throw.
 */
class FileEntryItem(
    private val items: List<FileEntryUi>,
    private val colors: NgColors,
    private val onAction: (FilesAction) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val entry = items[index]
        // This label is used only as the spoken description of shared folders.
        val syncedLabel = stringResource(Res.string.files_folder_synced)

        // Modifier order matters here: background, border and the click area come before padding,
        // so they cover the whole row, including its padded edges. Selected rows switch to the
        // cyan fill and edge colors.
        val rowModifier =
            Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = 56.dp)
                .background(
                    if (entry.selected) colors.cyanSub else colors.panel,
                )
                .border(
                    1.dp,
                    if (entry.selected) colors.cyanEdge else colors.line,
                )
                .semantics(properties = remember(entry) { FileEntrySelectedSemantics(entry) })
                .combinedClickable(
                    role = Role.Button,
                    onClick = remember(onAction, entry) { FileEntryClickAction(onAction, entry) },
                    onLongClick = remember(onAction, entry) { FileEntryLongClickAction(onAction, entry) },
                )
                .padding(horizontal = 12.dp, vertical = 8.dp)

        Row(
            modifier = rowModifier,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only shared folders get a description; file icons and unshared folder icons have a
            // null description.
            if (entry.isDirectory) {
                NgFolderIcon(
                    shared = entry.isShared,
                    contentDescription = if (entry.isShared) syncedLabel else null,
                )
            } else {
                Icon(
                    imageVector = NgIcons.file,
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = colors.text2,
                )
            }
            // Weight 1 gives the name whatever width the icon and size leave, wrapping it to at
            // most two lines and then ellipsizing.
            Text(
                text = entry.name,
                style = NgTheme.type.body,
                color = colors.text,
                modifier = Modifier.weight(1f),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // An empty size string leaves the size text out of the row entirely.
            if (entry.size.isNotEmpty()) {
                Text(
                    text = entry.size,
                    style = NgTheme.type.monoSmall,
                    color = colors.text2,
                )
            }
        }
    }
}
