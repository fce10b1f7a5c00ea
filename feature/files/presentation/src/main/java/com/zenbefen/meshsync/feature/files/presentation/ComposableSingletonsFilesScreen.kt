/*
 * Renders FilesScreen in the IDE preview from a fixed state, so no device or file access is
 * needed.
 */
package com.zenbefen.meshsync.feature.files.presentation

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview(showBackground = true)
@Composable
private fun filesScreenSample() {
    // Covers a shared folder, a selected folder and a sized file, so each look appears at once.
    val entries = listOf(
        FileEntryUi("/storage/emulated/0/DCIM", "DCIM", true, true, "", false),
        FileEntryUi("/storage/emulated/0/Documents", "Documents", true, false, "", true),
        FileEntryUi("/storage/emulated/0/notes.txt", "notes.txt", false, false, "4,2 KB", false),
    )
    FilesScreen(
        FilesState("/storage/emulated/0", "/storage/emulated/0", entries, false),
        {},
    )
}
