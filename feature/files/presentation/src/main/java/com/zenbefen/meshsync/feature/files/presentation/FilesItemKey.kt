/*
 * Turns a per-entry key function into the index-based key lookup that a lazy list calls.
 */
package com.zenbefen.meshsync.feature.files.presentation

class FilesItemKey(
    private val key: (FileEntryUi) -> Any,
    private val items: List<FileEntryUi>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
