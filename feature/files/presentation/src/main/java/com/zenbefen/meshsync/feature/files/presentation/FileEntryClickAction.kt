/*
 * Tap callback that sends the entry's path to the action handler as a click action.
 */
package com.zenbefen.meshsync.feature.files.presentation

internal class FileEntryClickAction(
    private val onAction: (FilesAction) -> Unit,
    private val entry: FileEntryUi,
) : () -> Unit {
    override fun invoke() {
        onAction(FilesAction.OnEntryClick(entry.path))
    }
}
