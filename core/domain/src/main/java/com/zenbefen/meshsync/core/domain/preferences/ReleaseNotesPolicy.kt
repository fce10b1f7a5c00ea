/*
 * Decides whether to show release notes for the current version or only record it as seen. The two
 * checks never both hold, because one requires onboardingCompleted and the other its negation.
 * Both return false when current is empty or equals lastSeen, and a null lastSeen counts as
 * different. Example: current "1.2", lastSeen "1.1", onboarding done, with notes present, shows
 * the notes.
 */
package com.zenbefen.meshsync.core.domain.preferences

object ReleaseNotesPolicy {
    /** New version seen for the first time, with onboarding already done → show. */
    fun shouldAutoShow(
        current: String,
        lastSeen: String?,
        onboardingCompleted: Boolean,
        hasNotes: Boolean,
    ): Boolean = onboardingCompleted && hasNotes && current.isNotEmpty() && lastSeen != current

    /**
     * Onboarding not yet completed: record the version silently instead of
     * showing the notes.
     */
    fun shouldMarkSeenSilently(
        current: String,
        lastSeen: String?,
        onboardingCompleted: Boolean,
    ): Boolean = !onboardingCompleted && current.isNotEmpty() && lastSeen != current
}
