/*
 * Draws a folder whose tint and optional overlay both depend on the single shared flag, with
 * colors read from the theme. A centered Box of fixed size stacks the pictogram over the folder,
 * so the pair stays one square slot in layouts.
 */
package com.zenbefen.meshsync.core.designsystem.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme

/**
 * Synchronization-status icon: a folder, with the MeshSync pictogram drawn on top of it
 * when the folder is shared.
 *
 * `cyan` (synced) → folder + cyan MeshSync pictogram; `text-2` (local) → plain folder.
 *
 * [size] is the folder's size; the pictogram is 42% of it.
 */
@Composable
fun NgFolderIcon(
    shared: Boolean,
    modifier: Modifier = Modifier,
    size: Dp = 28.dp,
    contentDescription: String? = null,
) {
    val c = NgTheme.colors
    // One tint serves both icons, so the overlay always matches the folder's color.
    val tint = if (shared) c.cyan else c.text2

    // Center alignment is what places the pictogram in the folder's middle before its downward
    // offset.
    Box(modifier = modifier.size(size), contentAlignment = Alignment.Center) {
        Icon(
            imageVector = NgIcons.folder,
            contentDescription = contentDescription,
            modifier = Modifier.size(size),
            tint = tint,
        )
        if (shared) {
            // With the default 28dp, the pictogram is 11.76dp and moves down about 2.33dp. Its
            // description is null, so screen readers announce only the folder's description.
            Icon(
                imageVector = NgIcons.meshSync,
                contentDescription = null,
                // Nudged below the folder's center by a twelfth of its size.
                modifier = Modifier
                    .size(size * 0.42f)
                    .offset(y = size / 12),
                tint = tint,
            )
        }
    }
}
