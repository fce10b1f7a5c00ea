/*
 * Renders ShareTargetScreen in the IDE preview from a fixed state holding two sample folders.
 */
package com.zenbefen.meshsync.feature.files.presentation

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview(showBackground = true)
@Composable
private fun shareTargetScreenSample() {
    val folders = listOf(
        ShareFolderUi("a", "Photos", "/storage/emulated/0/Photos", false),
        ShareFolderUi("b", "Documents", "/storage/emulated/0/Documents", true),
    )
    // The empty lambda does nothing when called, so the preview stays static.
    ShareTargetScreen(
        ShareTargetState(2, folders),
        {},
    )
}
