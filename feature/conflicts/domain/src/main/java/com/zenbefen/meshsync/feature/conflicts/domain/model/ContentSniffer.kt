/*
 * Picks a conflict's content kind without any I/O. An image extension decides the kind outright.
 * Otherwise text needs every size within the limit and every sample to pass the UTF-8 check, and
 * anything else is binary. looksLikeText walks the sample one lead byte at a time and verifies the
 * continuation bytes that lead byte announces.
 */
package com.zenbefen.meshsync.feature.conflicts.domain.model

/**
 * Pure classification of a conflict's content kind from the file name, byte [samples] and sizes.
 * Text is chosen only when the bytes look like UTF-8 text AND every size is at most
 * [MAX_TEXT_BYTES].
 */
object ContentSniffer {
    /** Size of a content sample in bytes. */
    const val SAMPLE_BYTES: Int = 8192

    /** Largest per-side size eligible for the text kind. */
    const val MAX_TEXT_BYTES: Long = 2L * 1024 * 1024

    private val IMAGE_EXTENSIONS = setOf("png", "jpg", "jpeg", "gif", "webp", "bmp", "heic", "heif")

    /**
     * Decide the [ConflictKind] from the conflict [fileName], the byte [samples] and the
     * [sizes] of the sides.
     */
    fun kindOf(fileName: String, samples: List<ByteArray>, sizes: List<Long>): ConflictKind {
        // A name with no dot gives an empty extension, and case is folded, so `PHOTO.JPG` counts
        // as an image.
        val ext = fileName.substringAfterLast('.', "").lowercase()
        return when {
            ext in IMAGE_EXTENSIONS -> ConflictKind.IMAGE
            // all() is true on an empty list, so empty samples and sizes yield TEXT.
            sizes.all { it <= MAX_TEXT_BYTES } && samples.all { looksLikeText(it) } -> ConflictKind.TEXT
            else -> ConflictKind.BINARY
        }
    }

    /**
     * Heuristic: no NUL byte and well-formed UTF-8; a multi-byte sequence cut off at the end of
     * the sample is accepted.
     */
    fun looksLikeText(sample: ByteArray): Boolean {
        if (sample.any { it == 0.toByte() }) return false
        var i = 0
        while (i < sample.size) {
            val b = sample[i].toInt() and 0xFF
            // Bare continuation bytes 80–BF, the lead bytes C0 and C1, and F5 and above all fall
            // to the else branch and reject the sample.
            val extra = when {
                b < 0x80 -> 0
                b in 0xC2..0xDF -> 1
                b in 0xE0..0xEF -> 2
                b in 0xF0..0xF4 -> 3
                else -> return false
            }
            for (k in 1..extra) {
                if (i + k >= sample.size) return true
                if (sample[i + k].toInt() and 0xC0 != 0x80) return false
            }
            i += extra + 1
        }
        return true
    }
}
