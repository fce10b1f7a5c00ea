/*
 * Checks the pure list functions of IgnoreRules: sorting lines into rule kinds, cleaning a single
 * rule, editing lists directly and through presets, and turning a list into text and back.
 */
package com.zenbefen.meshsync.core.domain.model

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class IgnoreRulesTest {
    @Test
    fun `classify sorts lines into their groups`() {
        // Blank and whitespace-only lines vanish from parse. Only a plain "*.ext" becomes
        // FileType. Negation, include, flags, a path after the extension, an empty extension and a
        // wildcard inside a name all fall to Advanced.
        assertEquals(
            listOf(
                IgnoreRule.Comment("// note"),
                IgnoreRule.FileType("tmp"),
                IgnoreRule.Name("node_modules"),
                IgnoreRule.Name(".DS_Store"),
                IgnoreRule.Advanced("!keep.tmp"),
                IgnoreRule.Advanced("#include other"),
                IgnoreRule.Advanced("(?i)thumbs.db"),
                IgnoreRule.Advanced("*.a/b"),
                IgnoreRule.Advanced("*."),
                IgnoreRule.Advanced(".trashed-*"),
            ),
            IgnoreRules.parse(
                listOf("// note", "*.tmp", "", "node_modules", ".DS_Store", "!keep.tmp", "#include other",
                    "(?i)thumbs.db", "*.a/b", "  ", "*.", ".trashed-*"),
            ),
        )
        // FileType holds just the extension, yet line still gives back the full rule text.
        assertEquals("*.tmp", IgnoreRules.classify("*.tmp").line)
    }

    @Test
    fun `normalize trims and refuses empty or multi-line rules`() {
        assertEquals("*.log", IgnoreRules.normalize("  *.log \t"))
        assertNull(IgnoreRules.normalize(""))
        assertNull(IgnoreRules.normalize("   "))
        assertNull(IgnoreRules.normalize("a\nb"))
        assertNull(IgnoreRules.normalize("a\rb"))
    }

    @Test
    fun `add, remove and toggle return new lists`() {
        val lines = listOf("a", "*.tmp")
        assertEquals(listOf("a", "*.tmp", "b"), IgnoreRules.add(lines, "b"))
        // Adding a rule that is already present returns the list unchanged instead of adding a
        // duplicate.
        assertEquals(lines, IgnoreRules.add(lines, "a"))
        // remove drops every copy of the line, not just the first.
        assertEquals(listOf("*.tmp"), IgnoreRules.remove(listOf("a", "*.tmp", "a"), "a"))

        // Turning the preset on appends only its missing lines, since *.tmp is already there.
        // Turning it off removes all of its lines, including the *.tmp that was present
        // beforehand.
        val on = IgnoreRules.toggle(lines, IgnorePreset.TEMPORARY_FILES)
        assertEquals(listOf("a", "*.tmp", "*.temp", "~$*"), on)
        assertTrue(IgnoreRules.isActive(on, IgnorePreset.TEMPORARY_FILES))
        assertFalse(IgnoreRules.isActive(lines, IgnorePreset.TEMPORARY_FILES))
        assertEquals(listOf("a"), IgnoreRules.toggle(on, IgnorePreset.TEMPORARY_FILES))
        // The input list itself stays unchanged after all these calls.
        assertEquals(listOf("a", "*.tmp"), lines)
    }

    @Test
    fun `text round trip keeps inner blank lines and drops trailing ones`() {
        // Both CRLF and LF split lines. The inner blank line is kept and the trailing ones are
        // dropped.
        assertEquals(listOf("a", "", "b"), IgnoreRules.fromText("a\r\n\nb\n\n"))
        assertEquals(emptyList(), IgnoreRules.fromText(""))
        val lines = listOf("// c", "*.tmp", "", "!x")
        assertEquals(lines, IgnoreRules.fromText(IgnoreRules.toText(lines)))
        // toText joins with LF and adds no final newline.
        assertEquals("// c\n*.tmp\n\n!x", IgnoreRules.toText(lines))
    }
}
