/*
 * Semantics block that reports an entry's selected flag to accessibility services, so assistive
 * tools can announce whether the row is selected.
 */
package com.zenbefen.meshsync.feature.files.presentation

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.selected

internal class FileEntrySelectedSemantics(
    private val entry: FileEntryUi,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.selected = entry.selected
    }
}
