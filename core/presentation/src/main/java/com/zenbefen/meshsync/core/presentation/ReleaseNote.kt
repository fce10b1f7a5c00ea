/*
 * One version's release notes: the version string and its items, each a kind and a localized
 * text. ReleaseNotes builds the list of them.
 */
package com.zenbefen.meshsync.core.presentation

import org.jetbrains.compose.resources.StringResource

/** The notes of one app [version], shown in list order. */
data class ReleaseNote(val version: String, val items: List<ReleaseNoteItem>)

/** One entry of a release note: its category and its text. */
data class ReleaseNoteItem(val kind: ReleaseNoteKind, val text: StringResource)
