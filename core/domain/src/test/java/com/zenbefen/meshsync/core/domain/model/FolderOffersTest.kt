/*
 * Checks knownFolderOffers on one overview holding three peers, three local folders and eight
 * pending offers, set up to cover each reason an offer is dropped.
 */
package com.zenbefen.meshsync.core.domain.model

import kotlin.test.Test
import kotlin.test.assertEquals

class FolderOffersTest {
    /**
     * Builds one id per letter in the dashed eight-by-seven shape, so the same letter always gives
     * an equal id.
     */
    private fun id(c: Char) = DeviceId(List(8) { "$c".repeat(7) }.joinToString("-"))
    private fun device(c: Char) = Device(id(c), "dev-$c", false, DeviceStatus.CONNECTED, null, null, emptyList())
    private fun folder(id: String, type: FolderType = FolderType.SEND_RECEIVE, members: List<DeviceId> = emptyList()) =
        Folder(id, id, "/data/$id", type, false, members, FolderStatus.Unknown)
    private fun offer(folderId: String, by: Char) = PendingFolder(folderId, folderId, id(by), "dev-$by", null)

    @Test
    fun `only send-receive folders offered by known non-members are grouped per folder`() {
        val docs = folder("docs")
        val photos = folder("photos", members = listOf(id('B')))
        val backup = folder("backup", type = FolderType.RECEIVE_ONLY)
        val overview = SyncOverview(
            myId = id('Z'), myName = "me", version = "v", lastSync = null, pendingDevices = emptyList(),
            devices = listOf(device('A'), device('B'), device('C')),
            folders = listOf(docs, photos, backup),
            pendingFolders = listOf(
                offer("docs", 'A'), offer("photos", 'B'), offer("backup", 'A'), offer("unknown", 'A'),
                offer("docs", 'D'), offer("photos", 'C'), offer("docs", 'C'), offer("docs", 'A'),
            ),
        )
        // docs keeps A and C: D is not a known device, and A's second offer adds no second entry.
        // photos keeps only C, because B is already a member. backup is receive-only and unknown
        // is no local folder, so both drop out.
        assertEquals(
            listOf(
                KnownFolderOffer(docs, listOf(device('A'), device('C'))),
                KnownFolderOffer(photos, listOf(device('C'))),
            ),
            overview.knownFolderOffers(),
        )
    }
}
