/*
 * Holds the app's release history as a fixed, in-memory list of versions, each carrying
 * categorized items whose text is a localized string resource. The object builds the list once, on
 * first access, and nothing here changes it afterward. Callers fetch a single version's notes
 * through forVersion, which scans that list by exact version string.
 */
package com.zenbefen.meshsync.core.presentation

import com.zenbefen.meshsync.core.presentation.resources.Res
import com.zenbefen.meshsync.core.presentation.resources.release_notes_1_18_0_fixed_progress
import com.zenbefen.meshsync.core.presentation.resources.release_notes_1_18_0_new_pending
import com.zenbefen.meshsync.core.presentation.resources.release_notes_1_18_0_new_popup
import com.zenbefen.meshsync.core.presentation.resources.release_notes_1_19_0_new_share
import com.zenbefen.meshsync.core.presentation.resources.release_notes_1_20_0_changed_folder_details
import com.zenbefen.meshsync.core.presentation.resources.release_notes_1_21_0_new_update_notice

object ReleaseNotes {
    /**
     * Kept newest first, from 1.21.0 down to 1.18.0; one version may carry several items of mixed
     * kinds, as 1.18.0 has two New and one Fixed.
     */
    val entries: List<ReleaseNote> = listOf(
        ReleaseNote(
            version = "1.21.0",
            items = listOf(
                ReleaseNoteItem(
                    kind = ReleaseNoteKind.New,
                    text = Res.string.release_notes_1_21_0_new_update_notice,
                ),
            ),
        ),
        ReleaseNote(
            version = "1.20.0",
            items = listOf(
                ReleaseNoteItem(
                    kind = ReleaseNoteKind.Changed,
                    text = Res.string.release_notes_1_20_0_changed_folder_details,
                ),
            ),
        ),
        ReleaseNote(
            version = "1.19.0",
            items = listOf(
                ReleaseNoteItem(
                    kind = ReleaseNoteKind.New,
                    text = Res.string.release_notes_1_19_0_new_share,
                ),
            ),
        ),
        ReleaseNote(
            version = "1.18.0",
            items = listOf(
                ReleaseNoteItem(
                    kind = ReleaseNoteKind.New,
                    text = Res.string.release_notes_1_18_0_new_popup,
                ),
                ReleaseNoteItem(
                    kind = ReleaseNoteKind.New,
                    text = Res.string.release_notes_1_18_0_new_pending,
                ),
                ReleaseNoteItem(
                    kind = ReleaseNoteKind.Fixed,
                    text = Res.string.release_notes_1_18_0_fixed_progress,
                ),
            ),
        ),
    )

    /**
     * Matches by plain string equality, so forVersion("1.20") returns null rather than the 1.20.0
     * entry; an unknown or empty version also yields null, and a duplicated version would return
     * its earlier entry.
     */
    fun forVersion(version: String): ReleaseNote? =
        entries.firstOrNull { it.version == version }
}
