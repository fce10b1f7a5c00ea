/*
 * Checks DeviceId parsing and its short form against one well-formed id written as eight
 * dash-separated groups of seven characters.
 */
package com.zenbefen.meshsync.core.domain.model

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class DeviceIdTest {
    private val canonical = "MFZWI3D-BONSGYC-YLTMRWG-C43ENR5-QXGZDMM-FZWI3DP-BONSGYY-LTMRWAD"

    @Test
    fun `parse accepts dashed, compact and lower case ids and gives the canonical form`() {
        assertEquals(canonical, DeviceId.parse(canonical)?.value)
        assertEquals(canonical, DeviceId.parse(canonical.replace("-", ""))?.value)
        // Leading spaces, a trailing newline, lower case and spaces in place of dashes all still
        // parse to the dashed upper-case form.
        assertEquals(canonical, DeviceId.parse("  " + canonical.lowercase().replace('-', ' ') + "\n")?.value)
    }

    @Test
    fun `parse refuses a wrong length or characters outside base32`() {
        assertNull(DeviceId.parse(canonical.dropLast(1)))
        assertNull(DeviceId.parse(canonical + "A"))
        assertNull(DeviceId.parse(""))
        // The characters '1' and '8' and a non-ASCII letter fall outside the base32 alphabet, so a
        // single one of them makes the whole id invalid.
        assertNull(DeviceId.parse(canonical.replaceFirst('M', '1')))
        assertNull(DeviceId.parse(canonical.replaceFirst('M', '8')))
        assertNull(DeviceId.parse(canonical.replaceFirst('M', 'Ä')))
    }

    @Test
    fun `short is the first seven characters`() {
        // Here short is read from an id built with the constructor, without going through parse.
        assertEquals("MFZWI3D", DeviceId(canonical).short)
    }
}
