/*
 * Tests FolderListViewModel on real cores with no conflicts. The first test adds a local folder
 * and waits for its list entry and badge, opens its detail, then stops the core to get a load
 * error on refresh. The second links two cores as peers and lets one offer a folder to the other.
 * That offer is declined, recorded in the device config, restored, then accepted through
 * AddFolderViewModel until it appears in the list.
 */
package com.zenbefen.meshsync.feature.folders.presentation.list

import androidx.lifecycle.SavedStateHandle
import com.zenbefen.meshsync.core.data.testing.FakeCore
import com.zenbefen.meshsync.core.domain.model.FolderType
import com.zenbefen.meshsync.core.domain.repository.ConflictSummary
import com.zenbefen.meshsync.core.domain.util.Result
import com.zenbefen.meshsync.feature.folders.presentation.CoreTest
import com.zenbefen.meshsync.feature.folders.presentation.add.AddFolderAction
import com.zenbefen.meshsync.feature.folders.presentation.add.AddFolderViewModel
import com.zenbefen.meshsync.feature.folders.presentation.add.DeviceChoiceUi
import com.zenbefen.meshsync.feature.folders.presentation.add.FolderOffer
import com.zenbefen.meshsync.feature.folders.presentation.await
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking

class FolderListViewModelTest : CoreTest() {
    /**
     * Reports no conflicts for any folder, so conflict counts play no part in these states.
     */
    private val noConflicts = object : ConflictSummary {
        override val countsByFolder = flowOf(emptyMap<String, Int>())
    }

    @Test
    fun listShowsAFolderAddedToTheCoreWithItsBadgeAndItsDetailLoadsErrors() = runBlocking<Unit> {
        val core = core()
        val repo = repository(core)
        val dir = tempDir()
        val vm = FolderListViewModel(repo, FakeCore(), noConflicts)
        assertEquals(Result.Success(Unit), repo.addFolder("docs", "Docs", dir.path, FolderType.SEND_RECEIVE, emptyList()))

        // Shared with no devices, the folder gets the LOCAL_ONLY badge. The test waits for that
        // because the folder reaches the list through the repository's overview after some delay.
        val state = vm.state.await { s -> s.folders.any { it.badge.kind == FolderBadgeKind.LOCAL_ONLY } }
        assertTrue(state.isLoaded)
        val folder = state.folders.single()
        assertEquals(listOf("docs", "Docs", dir.path), listOf(folder.id, folder.label, folder.path))
        assertNull(folder.progress)

        // The detail dialog opens loading, then shows the folder's (empty) error list.
        vm.onAction(FolderListAction.OnFolderClick("docs"))
        // The detail opens with isLoadingErrors true, so the test waits for it to turn false
        // before reading the (empty) errors.
        val detail = vm.state.await { it.detail?.isLoadingErrors == false }.detail!!
        assertEquals("docs", detail.folder.id)
        assertEquals(emptyList(), detail.errors)
        assertNull(detail.loadError)

        // With the core gone, a refresh shows the failure as a warning; close drops the dialog.
        core.stop()
        vm.onAction(FolderListAction.OnRefreshDetail)
        assertNotNull(vm.state.await { it.detail?.loadError != null }.detail)
        vm.onAction(FolderListAction.OnDismissDetail)
        vm.state.await { it.detail == null }
    }

    @Test
    fun anOfferFromASecondCoreIsDeclinedThenRestoredAndAccepted() = runBlocking<Unit> {
        val a = core()
        val b = core()
        // Each core adds the other as a peer. The name that a gives b, "bee", is what the offer
        // shows.
        a.addPeer(b, "bee")
        b.addPeer(a, "ay")
        val remote = repository(b)
        // b shares "shared" with a's device id, which makes it an offer on a.
        assertEquals(Result.Success(Unit), remote.addFolder("shared", "Shared", tempDir().path, FolderType.SEND_RECEIVE, listOf(a.deviceId)))
        val repo = repository(a)
        val vm = FolderListViewModel(repo, FakeCore(), noConflicts)

        val offer = vm.state.await { it.offers.isNotEmpty() }.offers.single()
        assertEquals(FolderOfferUi("shared", "Shared", b.deviceId.value, "bee"), offer)

        // Declining moves the offer to declinedOffers, and a's config for device b now names
        // "shared", checked by a text search of the REST reply.
        vm.onAction(FolderListAction.OnDismissOffer(offer))
        vm.state.await { it.offers.isEmpty() && it.declinedOffers.map(FolderOfferUi::folderId) == listOf("shared") }
        assertTrue(a.rest("GET", "/rest/config/devices/${b.deviceId.value}").contains("\"shared\""))

        // Accepting it again forgets the decline; the Root then opens Add folder for the offer,
        // which pre-checks the offering device and creates the folder.
        vm.onAction(FolderListAction.OnAcceptDeclinedOffer(offer))
        vm.state.await { it.declinedOffers.isEmpty() }
        assertFalse(a.rest("GET", "/rest/config/devices/${b.deviceId.value}").contains("\"shared\""))
        // Built from the offer, the add form lists b already checked and marks itself as an offer,
        // so Save creates the folder shared with b.
        val add = AddFolderViewModel(FolderOffer("shared", "Shared", b.deviceId.value), null, tempDir().path, repo, FakeCore(), SavedStateHandle())
        assertEquals(listOf(DeviceChoiceUi(b.deviceId.value, "bee", true)), add.state.await { it.devices.isNotEmpty() }.devices)
        assertTrue(add.state.value.isOffer)
        add.onAction(AddFolderAction.OnSave)
        // The saved folder then shows up in the list view model, which watches the same
        // repository.
        vm.state.await { s -> s.folders.map { it.id } == listOf("shared") }
    }
}
