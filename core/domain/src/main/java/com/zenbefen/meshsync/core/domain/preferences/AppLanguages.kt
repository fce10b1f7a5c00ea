/*
 * Holds the fixed list of language tags the app accepts and filters stored tags against it.
 */
package com.zenbefen.meshsync.core.domain.preferences

object AppLanguages {
    /**
     * sanitize checks membership exactly and case-sensitively, so "EN" or "pt-BR" is dropped to
     * null.
     */
    val supported = listOf("en", "pt", "es", "it", "de", "fr", "el")

    /**
     * Drops persisted values that aren't in [supported], so the stored choice
     * never ends up pointing at a locale we can't render.
     */
    fun sanitize(tag: String?): String? = tag?.takeIf { it in supported }
}
