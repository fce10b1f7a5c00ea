/*
 * Tests ConflictFileName.parse and ContentSniffer.kindOf. parse splits a sync-conflict copy name
 * into original name, stamp and device. kindOf sorts a version as TEXT, IMAGE or BINARY from its
 * name, byte samples and sizes.
 */
package com.zenbefen.meshsync.feature.conflicts.domain.model

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull

class ConflictClassificationTest {
    @Test
    fun `conflict copy names give the original name, stamp and device`() {
        assertEquals(
            ConflictFileName("notes.md", "20250708-101530", "DEVICEI"),
            ConflictFileName.parse("notes.sync-conflict-20250708-101530-DEVICEI.md"),
        )
        // A name with no extension carries the marker at its end.
        assertEquals("Makefile", ConflictFileName.parse("Makefile.sync-conflict-20250708-101530-ABCDEF2")?.originalName)
        // The marker sits before the last extension only, so the original name is a.tar plus .gz.
        assertEquals("a.tar.gz", ConflictFileName.parse("a.tar.sync-conflict-20250708-101530-ABCDEF2.gz")?.originalName)
        assertNull(ConflictFileName.parse("notes.md"))
        // An empty original name is rejected, as is a date with seven digits on the next line.
        assertNull(ConflictFileName.parse(".sync-conflict-20250708-101530-ABCDEF2.md"))
        assertNull(ConflictFileName.parse("notes.sync-conflict-2025070-101530-ABCDEF2.md"))
        // A lowercase device part is not accepted.
        assertFalse(ConflictFileName.isConflictCopy("notes.sync-conflict-20250708-101530-abcdef2.md"))
    }

    @Test
    fun `content kind comes from the image name, the bytes and the sizes`() {
        val text = listOf("olá\nwelt".encodeToByteArray())
        // The size is passed twice, once for each version.
        fun kind(name: String, samples: List<ByteArray>, size: Long = 10) = ContentSniffer.kindOf(name, samples, listOf(size, size))

        assertEquals(ConflictKind.TEXT, kind("a.md", text))
        // An image name gives IMAGE even when the bytes contain a zero.
        assertEquals(ConflictKind.IMAGE, kind("PHOTO.JPG", listOf(byteArrayOf(0, 1, 2))))
        // A zero byte, or any of the next three byte runs that are not valid UTF-8, makes the
        // content BINARY.
        assertEquals(ConflictKind.BINARY, kind("a.md", listOf(byteArrayOf(65, 0, 66))))
        assertEquals(ConflictKind.BINARY, kind("a.md", listOf(byteArrayOf(0xC3.toByte(), 0x28))))
        assertEquals(ConflictKind.BINARY, kind("a.md", listOf(byteArrayOf(0x80.toByte(), 65))))
        assertEquals(ConflictKind.BINARY, kind("a.md", listOf(byteArrayOf(0xC0.toByte(), 0xAF.toByte()))))
        // copyOf(4) cuts the last multi-byte character short. A sample ending mid-character still
        // counts as TEXT.
        assertEquals(ConflictKind.TEXT, kind("a.md", listOf("ab€".encodeToByteArray().copyOf(4))))
        // MAX_TEXT_BYTES itself is allowed, and one byte more gives BINARY.
        assertEquals(ConflictKind.TEXT, kind("a.md", text, ContentSniffer.MAX_TEXT_BYTES))
        assertEquals(ConflictKind.BINARY, kind("a.md", text, ContentSniffer.MAX_TEXT_BYTES + 1))
    }
}
