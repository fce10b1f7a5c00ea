/*
 * Lists fixed presets of ignore patterns, and each constant carries the exact lines that
 * IgnoreRules.toggle adds or removes together.
 */
package com.zenbefen.meshsync.core.domain.model

/**
 * Curated sets of ignore lines offered as one-tap presets. Toggling a
 * preset adds/removes exactly these [lines] from the current list.
 */
enum class IgnorePreset(val lines: List<String>) {
    TEMPORARY_FILES(listOf("*.tmp", "*.temp", "~$*")),
    SYSTEM_FILES(listOf(".DS_Store", "Thumbs.db", "desktop.ini")),
    /**
     * Entries containing a glob, such as .trashed-*, classify as Advanced rather than Name.
     */
    ANDROID_LEFTOVERS(listOf(".thumbnails", ".trashed-*")),
    PROGRAMMING_FOLDERS(listOf("node_modules", ".gradle", "__pycache__")),
}
