/*
 * Holds one detected conflict as a plain value: where it lives, what kind of content it is, the
 * metadata of both sides and optional text-diff data.
 */
package com.zenbefen.meshsync.feature.conflicts.domain.model

import com.zenbefen.meshsync.feature.conflicts.domain.merge.TextDifference

/**
 * A detected Syncthing conflict: the relation between the current file and its conflict copy in
 * a folder. [id] is built from the folder id and the copy's path.
 *
 * @param hunkCount For TEXT: number of line hunks (nullable).
 * @param textDifferences Line-level changes between the sides; empty by default.
 */
data class Conflict(
    val folderId: String,
    val folderLabel: String,
    val folderRoot: String,
    val path: String,
    val kind: ConflictKind,
    val current: ConflictVersion,
    val copy: ConflictVersion,
    val hunkCount: Int?,
    val textDifferences: Set<TextDifference> = emptySet(),
) {
    /**
     * The copy's path is used, so two copies of one file get different ids, e.g.
     * `f1:docs/a.sync-conflict-...md`.
     */
    val id: String get() = "$folderId:${copy.path}"
    /**
     * A path with no '/' is returned whole; `docs/a.md` gives `a.md`.
     */
    val fileName: String get() = path.substringAfterLast('/')
}
