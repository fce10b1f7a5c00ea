/*
 * Tags each release-note item with one of three categories, whose label is a localized string
 * resource reference rather than fixed text.
 */
package com.zenbefen.meshsync.core.presentation

import com.zenbefen.meshsync.core.presentation.resources.Res
import com.zenbefen.meshsync.core.presentation.resources.release_notes_kind_changed
import com.zenbefen.meshsync.core.presentation.resources.release_notes_kind_fixed
import com.zenbefen.meshsync.core.presentation.resources.release_notes_kind_new

import org.jetbrains.compose.resources.StringResource

/**
 * Release-note items choose one of these constants; the label is what the screen shows as the
 * item's category.
 */
enum class ReleaseNoteKind(val label: StringResource) {
    New(Res.string.release_notes_kind_new),
    Changed(Res.string.release_notes_kind_changed),
    Fixed(Res.string.release_notes_kind_fixed),
}
