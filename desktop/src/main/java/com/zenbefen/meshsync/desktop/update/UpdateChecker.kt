/*
 * Compares the published version with the running one. The version text is either one version
 * for every OS, or lines `windows=1.2.0`, `macos=1.2.1`, `linux=1.2.0` naming one per OS (a line
 * without a name counts for every OS). check() returns the published version when it is newer
 * than the current one, else null; an unknown current version never reports an update.
 */
package com.zenbefen.meshsync.desktop.update

import com.zenbefen.meshsync.desktop.HostOs

class UpdateChecker(
    private val source: VersionSource,
    private val os: HostOs,
    private val currentVersion: String,
) {
    fun check(): String? {
        if (currentVersion.isBlank()) return null
        val latest = latestFor(source.fetch() ?: return null) ?: return null
        return latest.takeIf { compareVersions(it, currentVersion) > 0 }
    }

    private fun latestFor(text: String): String? {
        val osName = when (os) {
            HostOs.Windows -> "windows"
            HostOs.MacOs -> "macos"
            HostOs.Other -> "linux"
        }
        val lines = text.lines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
        val named = lines.firstOrNull { it.substringBefore('=').trim().equals(osName, ignoreCase = true) }
        return (named?.substringAfter('=') ?: lines.firstOrNull { '=' !in it })?.trim()?.removePrefix("v")
    }

    private fun compareVersions(a: String, b: String): Int {
        val left = a.split('.', '-').map { it.toIntOrNull() ?: 0 }
        val right = b.removePrefix("v").split('.', '-').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(left.size, right.size)) {
            val diff = left.getOrElse(i) { 0 } - right.getOrElse(i) { 0 }
            if (diff != 0) return diff
        }
        return 0
    }
}
