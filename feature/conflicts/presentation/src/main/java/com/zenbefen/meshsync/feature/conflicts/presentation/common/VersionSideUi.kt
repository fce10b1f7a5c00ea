/*
 * Turns conflict data into display values. It puts the two versions in order, maps each version to
 * a VersionUi with formatted author, time and size, and reduces a set of text differences to one
 * message or none.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.common

import com.zenbefen.meshsync.core.presentation.displayName
import com.zenbefen.meshsync.core.presentation.formatBytes
import com.zenbefen.meshsync.core.presentation.formatClock
import com.zenbefen.meshsync.core.presentation.initialOf
import com.zenbefen.meshsync.core.presentation.toDayAndTimeUiText
import com.zenbefen.meshsync.core.presentation.UiText
import com.zenbefen.meshsync.feature.conflicts.domain.merge.TextDifference
import com.zenbefen.meshsync.feature.conflicts.domain.model.Conflict
import com.zenbefen.meshsync.feature.conflicts.domain.model.ConflictVersion
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.Res
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.difference_final_newline
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.difference_line_endings
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.difference_several

// The local version goes first only when the copy is local and the current version is not.
fun Conflict.orderedVersions(): Pair<ConflictVersion, ConflictVersion> {
    // Comparing with true counts a missing author as not local.
    val copyIsLocal = copy.author?.isLocal == true
    val currentIsLocal = current.author?.isLocal == true
    // If both versions are local, or neither is, the current version stays first.
    return if (copyIsLocal && !currentIsLocal) copy to current else current to copy
}

fun ConflictVersion.toUi() =
    VersionUi(
        side = side,
        author = author.displayName(),
        initial = initialOf(author?.name ?: "?"),
        isLocal = author?.isLocal == true,
        clock = modified?.formatClock(),
        dayAndTime = modified?.toDayAndTimeUiText(),
        size = formatBytes(size),
    )

fun Set<TextDifference>.toUiText(): UiText? =
    when {
        isEmpty() -> null
        // A set holding both LINE_ENDINGS and FINAL_NEWLINE gives the single "several" message.
        size > 1 -> UiText.Resource(Res.string.difference_several)
        else ->
            UiText.Resource(
                when (first()) {
                    TextDifference.LINE_ENDINGS -> Res.string.difference_line_endings
                    TextDifference.FINAL_NEWLINE -> Res.string.difference_final_newline
                },
            )
    }
