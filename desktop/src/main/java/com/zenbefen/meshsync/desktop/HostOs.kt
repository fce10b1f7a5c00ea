/*
 * Classifies the running OS with case-insensitive substring checks on os.name, checking for
 * Windows first.
 */
package com.zenbefen.meshsync.desktop

/** Which OS the current JVM is running on, derived from the `os.name` system property. */
enum class HostOs {
    Windows,
    MacOs,
    Other;

    companion object {
        fun of(osName: String): HostOs {
            val name = osName.lowercase()
            // For example, "Mac OS X" maps to MacOs and "Linux" to Other.
            return when {
                "windows" in name -> Windows
                "mac" in name || "darwin" in name -> MacOs
                else -> Other
            }
        }

        /**
         * A missing os.name becomes empty and maps to Other.
         */
        fun current(): HostOs = of(System.getProperty("os.name").orEmpty())
    }
}
