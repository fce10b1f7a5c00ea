/*
 * Walks each folder's directory tree depth-first and collects conflict copies into one list.
 * `scan` screens each folder's path, then hands the folder root to `walk`. `walk` recurses through
 * subdirectories and appends to a list that the whole walk of one folder shares. Each result
 * records paths relative to the folder root. The two `Path` extensions convert between okio paths
 * and `/`-joined relative strings.
 */
package com.zenbefen.meshsync.feature.conflicts.data

import com.zenbefen.meshsync.core.domain.model.Folder
import com.zenbefen.meshsync.feature.conflicts.domain.model.ConflictFileName
import java.io.IOException
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath

/**
 * Finds conflict copies in folders on disk. A conflict is a file whose name parses as a
 * [ConflictFileName] **and** whose deduced original file exists alongside it, so look-alikes
 * without an original are ignored.
 *
 * A blank, missing, unreadable, or local-only (`~/…`) folder contributes nothing rather than
 * failing the whole scan.
 */
class ConflictScanner(private val fileSystem: FileSystem) {

    /**
     * Each folder fills its own list, and `flatMap` joins those lists in the order the folders
     * were given.
     */
    fun scan(folders: List<Folder>): List<FoundConflict> = folders.flatMap { folder ->
        val absolute = folder.path.takeIf { it.isNotBlank() && !it.startsWith("~") }
        if (absolute == null) return@flatMap emptyList()
        val root = absolute.toPath()
        if (!fileSystem.exists(root)) return@flatMap emptyList()
        // `root` is both the starting directory and the fixed base that every reported path is
        // made relative to.
        buildList { walk(root, root, folder, out = this) }
    }

    private fun walk(root: Path, dir: Path, folder: Folder, out: MutableList<FoundConflict>) {
        val children = try {
            fileSystem.list(dir)
        } catch (e: IOException) {
            // Only this directory's subtree is lost; the caller's loop carries on with the
            // remaining siblings.
            return
        }
        for (child in children) {
            val name = child.name
            // `.stfolder` is Syncthing's marker; `.stversions` holds parked old versions — neither
            // should be walked. Other entries, even those whose name starts with `.st`, are.
            if (name == ".stfolder" || name == ".stversions") continue
            // An entry that can't be stat'ed is skipped instead of aborting its siblings.
            val meta = try {
                fileSystem.metadataOrNull(child)
            } catch (e: IOException) {
                continue
            } ?: continue
            // This scan recurses, so a symlink back to an ancestor could recurse forever.
            // Never descend a link; symlinked entries are out of scope.
            if (meta.symlinkTarget != null) continue
            // Entries that are neither directories nor regular files match no branch and are
            // dropped.
            when {
                meta.isDirectory -> walk(root, child, folder, out)
                meta.isRegularFile -> {
                    // A name that `ConflictFileName.parse` rejects (null) is just not a conflict,
                    // so the loop moves on.
                    val conflict = ConflictFileName.parse(name) ?: continue
                    // Only a genuine conflict if the original it supersedes is really there.
                    val original = dir.resolve(conflict.originalName)
                    // The original is looked up in the copy's own directory. For example, a copy
                    // in `root/a/` whose parsed original name is `x.txt` gives `originalPath`
                    // `a/x.txt`.
                    if (fileSystem.exists(original)) {
                        out += FoundConflict(
                            folder = folder,
                            root = root,
                            originalPath = original.relativeTo(root).toSlashString(),
                            copyPath = child.relativeTo(root).toSlashString(),
                            copyName = conflict,
                        )
                    }
                }
            }
        }
    }
}

/** Joins the path's segments with `/`, independent of the platform separator. */
fun Path.toSlashString(): String = segments.joinToString("/")

/** Resolves a `/`-separated relative path against this path, ignoring empty segments. */
fun Path.resolveSlashPath(relative: String): Path =
    relative.split('/').filter { it.isNotEmpty() }.fold(this) { acc, segment -> acc.resolve(segment) }
