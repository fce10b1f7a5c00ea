/*
 * Wraps a device id string as an inline value class; parse validates and canonicalizes input,
 * while the constructor accepts any string unchecked.
 */
package com.zenbefen.meshsync.core.domain.model

/**
 * A Syncthing device identifier: 8 Base32 groups of 7 characters joined by dashes,
 * e.g. `ABCDEFG-HIJKLMN-OPQRSTU-...`.
 */
@JvmInline
value class DeviceId(val value: String) {
    /** First 7 characters of the id, ignoring dashes. */
    val short: String get() = value.replace("-", "").take(SHORT_LENGTH)

    companion object {
        const val SHORT_LENGTH = 7

        // 8 groups of 7 chars, Base32 alphabet (A-Z + 2-7).
        private val FORMAT = Regex("^[A-Z2-7]{7}(-[A-Z2-7]{7}){7}$")

        /**
         * Parse a user-entered ID, tolerating paste noise.
         * Accepts lowercase and ignores all characters that are not letters or digits,
         * so dashes may be missing or typed as other characters.
         */
        fun parse(raw: String): DeviceId? {
            val compact = raw.trim().uppercase().filter { it.isLetterOrDigit() }
            // Eight groups of seven give 56 characters; any other count fails here, before the
            // regex runs.
            if (compact.length != SHORT_LENGTH * 8) return null
            // For example, 56 compact characters become eight dash-joined groups of seven.
            val canonical = compact.chunked(SHORT_LENGTH).joinToString("-")
            // Digits other than 2-7 and non-ASCII letters pass the filter, so they are rejected
            // only here.
            return if (FORMAT.matches(canonical)) DeviceId(canonical) else null
        }
    }
}
