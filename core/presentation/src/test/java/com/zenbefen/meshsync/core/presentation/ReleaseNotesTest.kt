/*
 * Checks the release note lookup: a listed version returns its items in declared order with
 * resolvable texts, and the title resource formats the version.
 */
package com.zenbefen.meshsync.core.presentation

import com.zenbefen.meshsync.core.presentation.resources.Res
import com.zenbefen.meshsync.core.presentation.resources.release_notes_title
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.test.runTest
import org.jetbrains.compose.resources.getString

class ReleaseNotesTest {
    @Test
    fun versionWithNotesGivesItsItemsInOrder() = runTest {
        val notes = ReleaseNotes.forVersion("1.18.0")!!
        assertEquals(
            listOf(ReleaseNoteKind.New, ReleaseNoteKind.New, ReleaseNoteKind.Fixed),
            notes.items.map { it.kind },
        )
        // Every item's text must resolve to non-blank text in the default locale.
        notes.items.forEach { assertTrue(getString(it.text).isNotBlank()) }
        assertEquals("What's new in 1.18.0", getString(Res.string.release_notes_title, "1.18.0"))
    }

    @Test
    fun versionWithoutNotesGivesNull() {
        assertNull(ReleaseNotes.forVersion("1.20"))
    }
}
