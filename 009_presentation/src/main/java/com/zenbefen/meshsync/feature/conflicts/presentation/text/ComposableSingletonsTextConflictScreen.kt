/*
 * Keeps the two frame-edge list items as single lambda values, so every lazy list that uses them
 * gets the same instances.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// List items drawing the top and bottom edges of the diff frame
internal object ComposableSingletonsTextConflictScreenKt {
    /**
     * The top padding here mirrors the bottom padding in frameBottom.
     */
    val frameTop: @Composable LazyItemScope.() -> Unit = {
        Box(Modifier.diffFrame(true, false).padding(top = 6.dp))
    }

    val frameBottom: @Composable LazyItemScope.() -> Unit = {
        Box(Modifier.diffFrame(false, true).padding(bottom = 6.dp))
    }
}
