/*
 * Turns a per-entry content-type function into an index-based lookup, and the index must lie
 * within items.
 */
package com.zenbefen.meshsync.feature.files.presentation

class FilesItemContentType(
    private val contentType: (FileEntryUi) -> Any?,
    private val items: List<FileEntryUi>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
