/*
 * Enumerates the theme choices and resolves each one to a dark or light flag. A lookup restores a
 * value from its stored enum name.
 */
package com.zenbefen.meshsync.core.domain.preferences

/** How the app renders: follow the OS, or force light / dark. */
enum class ThemeMode {
    System,
    Light,
    Dark,
    ;

    /** Resolve to dark/light given the OS's own preference. */
    fun isDark(systemDark: Boolean): Boolean =
        when (this) {
            System -> systemDark
            Light -> false
            Dark -> true
        }

    /**
     * fromStored compares exact, case-sensitive names, so "dark", a removed name or null all yield
     * System.
     */
    companion object {
        /** Tolerant of a stale stored name (returns System rather than crashing). */
        fun fromStored(name: String?): ThemeMode = entries.firstOrNull { it.name == name } ?: System
    }
}
