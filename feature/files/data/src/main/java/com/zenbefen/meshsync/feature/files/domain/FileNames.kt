/*
 * Name and path rules shared by the file manager and the files browser: which names a new or
 * renamed item may take, how a clashing name is made unique, whether one path lies within another
 * and which directory holds a path.
 */
package com.zenbefen.meshsync.feature.files.domain

import okio.Path
import okio.Path.Companion.toPath

/** A single path segment: not empty, not "." or "..", and without a "/" or NUL. */
fun isValidFileName(name: String): Boolean =
    name.isNotEmpty() && name != "." && name != ".." && name.none { it == '/' || it == '\u0000' }

/**
 * This name when [exists] is false for it, else the first free "base (n).ext" from n = 1. A
 * leading dot does not start an extension, so ".profile" becomes ".profile (1)".
 */
fun String.uniqueName(exists: (String) -> Boolean): String {
    if (!exists(this)) return this
    val dot = lastIndexOf('.')
    val base = if (dot > 0) substring(0, dot) else this
    val ext = if (dot > 0) substring(dot) else ""
    return generateSequence(1) { it + 1 }.map { "$base ($it)$ext" }.first { !exists(it) }
}

/** True when this path is [other] or lies anywhere below it. */
fun String.isSameOrInside(other: String): Boolean {
    val base = other.toPath(normalize = true)
    var path: Path? = toPath(normalize = true)
    while (path != null) {
        if (path == base) return true
        path = path.parent
    }
    return false
}

/** The directory that holds [path], or null for a root. */
fun parentOf(path: String): String? = path.toPath(normalize = true).parent?.toString()
