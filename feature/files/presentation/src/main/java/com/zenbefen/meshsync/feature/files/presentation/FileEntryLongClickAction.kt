/*
 * Long-press callback that sends the entry's path to the action handler as a long-click action.
 */
package com.zenbefen.meshsync.feature.files.presentation

internal class FileEntryLongClickAction(
    private val onAction: (FilesAction) -> Unit,
    private val entry: FileEntryUi,
) : () -> Unit {
    override fun invoke() {
        onAction(FilesAction.OnEntryLongClick(entry.path))
    }
}
