/*
 * Content-type function that returns null for every entry, so all rows share one type.
 */
package com.zenbefen.meshsync.feature.files.presentation

object NullContentType : (FileEntryUi) -> Nothing? {
    override fun invoke(item: FileEntryUi): Nothing? = null
}
