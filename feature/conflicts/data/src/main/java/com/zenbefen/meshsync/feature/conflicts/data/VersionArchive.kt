/*
 * Builds a collision-free archive path for a file and then moves or copies the file there. The
 * clock and time zone passed in are the only time source, so fixed ones give a fixed stamp.
 */
package com.zenbefen.meshsync.feature.conflicts.data

import kotlin.time.Clock
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import okio.FileSystem
import okio.Path

/**
 * Preserves a file in the folder's `.stversions` directory. Layout and name:
 * `.stversions/<original/dir>/<base>~YYYYMMDD-HHmmss<ext>`, so an archived copy sits
 * where it came from.
 *
 * [copy] leaves the original in place, [move] moves it there.
 */
class VersionArchive(
    private val fileSystem: FileSystem,
    private val clock: Clock = Clock.System,
    private val timeZone: TimeZone = TimeZone.currentSystemDefault(),
) {
    /** Moves [file] into the version archive under [root]; returns where it landed. */
    fun move(root: Path, file: Path): Path {
        val target = targetFor(root, file)
        fileSystem.atomicMove(file, target)
        return target
    }

    /** Copies [file] into the version archive under [root], leaving the original in place. */
    fun copy(root: Path, file: Path): Path {
        val target = targetFor(root, file)
        fileSystem.copy(file, target)
        return target
    }

    private fun targetFor(root: Path, file: Path): Path {
        // A file with no parent gets a null here and is archived directly in the top-level archive
        // directory.
        val relativeDir = file.parent?.relativeTo(root)
        var dir = root / VERSIONS_DIR
        relativeDir?.segments?.filter { it.isNotEmpty() && it != "." }
            ?.forEach { dir /= it }
        // The mirrored directory has to exist before the existence probe and the later move or
        // copy.
        fileSystem.createDirectories(dir)

        // The split happens at the last dot, so `report.tar.gz` gives the base `report.tar` and
        // the extension `.gz`.
        val (base, ext) = file.name.splitExtension()
        val stamp = clock.now().toLocalDateTime(timeZone).stamp()
        var candidate = dir / "$base~$stamp$ext"
        // A clash on `notes~<stamp>.txt` tries `notes~<stamp>-1.txt`, then `-2`, and so on.
        var n = 1
        // Archives made in the same second get a counter suffix — never overwrite an archive.
        while (fileSystem.exists(candidate)) candidate = dir / "$base~$stamp-${n++}$ext"
        return candidate
    }

    /** Formats as `yyyyMMdd-HHmmss`. */
    private fun LocalDateTime.stamp(): String {
        fun Int.two(): String = toString().padStart(2, '0')
        // The month's zero-based ordinal plus one gives 1–12. Every field except the year is
        // padded to two digits, so 7 becomes `07`.
        return "$year${(month.ordinal + 1).two()}${day.two()}-${hour.two()}${minute.two()}${second.two()}"
    }

    companion object {
        const val VERSIONS_DIR = ".stversions"
    }
}

fun String.splitExtension(): Pair<String, String> {
    // A name with no dot, or whose only dot is at index 0 such as `.bashrc`, keeps the whole name
    // with an empty extension. `a.` splits into `a` and `.`.
    val dot = lastIndexOf('.').takeIf { it > 0 } ?: return this to ""
    return substring(0, dot) to substring(dot)
}
