/*
 * Checks three preference rules: when release notes open on their own or are only marked seen, how
 * a stored theme name maps back to ThemeMode, and which language tags are kept.
 */
package com.zenbefen.meshsync.core.domain.preferences

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class PreferencesRulesTest {
    @Test
    fun `release notes show once after onboarding and are marked seen silently before it`() {
        // Auto-show needs four things: a non-empty current version, a last seen version that
        // differs from it (null counts as never seen), finished onboarding, and notes to show. If
        // any one is missing, the result is false.
        assertTrue(ReleaseNotesPolicy.shouldAutoShow("1.2", "1.1", onboardingCompleted = true, hasNotes = true))
        assertTrue(ReleaseNotesPolicy.shouldAutoShow("1.2", null, onboardingCompleted = true, hasNotes = true))
        assertFalse(ReleaseNotesPolicy.shouldAutoShow("1.2", "1.2", onboardingCompleted = true, hasNotes = true))
        assertFalse(ReleaseNotesPolicy.shouldAutoShow("1.2", "1.1", onboardingCompleted = true, hasNotes = false))
        assertFalse(ReleaseNotesPolicy.shouldAutoShow("1.2", "1.1", onboardingCompleted = false, hasNotes = true))
        assertFalse(ReleaseNotesPolicy.shouldAutoShow("", "1.1", onboardingCompleted = true, hasNotes = true))

        // Before onboarding, a new version is recorded as seen without being shown, even when the
        // last seen value is empty. An equal version, finished onboarding or an empty current
        // version all give false.
        assertTrue(ReleaseNotesPolicy.shouldMarkSeenSilently("1.2", "", onboardingCompleted = false))
        assertFalse(ReleaseNotesPolicy.shouldMarkSeenSilently("1.2", "1.2", onboardingCompleted = false))
        assertFalse(ReleaseNotesPolicy.shouldMarkSeenSilently("1.2", "1.1", onboardingCompleted = true))
        assertFalse(ReleaseNotesPolicy.shouldMarkSeenSilently("", "1.1", onboardingCompleted = false))
    }

    @Test
    fun `theme mode restores stored names and falls back to System`() {
        assertEquals(ThemeMode.Dark, ThemeMode.fromStored("Dark"))
        assertEquals(ThemeMode.Light, ThemeMode.fromStored("Light"))
        // Matching is case-sensitive, so "dark" is not a stored name and falls back to System, as
        // unknown names and null do.
        assertEquals(ThemeMode.System, ThemeMode.fromStored("dark"))
        assertEquals(ThemeMode.System, ThemeMode.fromStored("Sepia"))
        assertEquals(ThemeMode.System, ThemeMode.fromStored(null))
        // System follows the systemDark flag, while Light and Dark ignore it.
        assertTrue(ThemeMode.System.isDark(systemDark = true))
        assertFalse(ThemeMode.Light.isDark(systemDark = true))
        assertTrue(ThemeMode.Dark.isDark(systemDark = false))
    }

    @Test
    fun `language sanitize keeps supported tags only`() {
        assertEquals("pt", AppLanguages.sanitize("pt"))
        assertEquals("el", AppLanguages.sanitize("el"))
        // Tags must match exactly, so upper case and region suffixes are rejected, as are
        // unsupported languages and null.
        assertNull(AppLanguages.sanitize("EN"))
        assertNull(AppLanguages.sanitize("pt-BR"))
        assertNull(AppLanguages.sanitize("ja"))
        assertNull(AppLanguages.sanitize(null))
    }
}
