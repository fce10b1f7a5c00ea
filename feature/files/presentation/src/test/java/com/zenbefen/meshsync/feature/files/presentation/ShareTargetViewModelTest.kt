/*
 * Runs a single test with its own TestCore, closed by use. It registers a "docs" folder in the
 * core, puts two files in an IncomingShareInbox, and checks that ShareTargetViewModel copies both
 * into the folder's path, reports ShareDone and empties the inbox. It then refills the inbox with
 * one item and checks that a second view model, on Cancel, exits and drops the item.
 */
package com.zenbefen.meshsync.feature.files.presentation

import com.zenbefen.meshsync.core.data.testing.TestCore
import com.zenbefen.meshsync.core.data.testing.awaitOverview
import com.zenbefen.meshsync.core.domain.model.FolderType
import com.zenbefen.meshsync.core.domain.util.Result
import com.zenbefen.meshsync.feature.files.data.OkioFileManager
import com.zenbefen.meshsync.feature.files.domain.IncomingShareInbox
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okio.FileSystem
import org.junit.jupiter.api.io.TempDir

class ShareTargetViewModelTest {
    @TempDir
    lateinit var tmp: File

    @Test
    fun twoWaitingItemsAreCopiedIntoTheChosenFolderAndCancelDropsThem() = TestCore.start().use { core ->
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        try {
            // Runs on Dispatchers.Main, where the view model's scope also runs its coroutines.
            runBlocking(Dispatchers.Main) {
                val repository = core.repository(scope).also { it.awaitOverview() }
                val docs = File(tmp, "docs").apply { mkdirs() }
                assertEquals(Result.Success(Unit), repository.addFolder("docs", "Docs", docs.path, FolderType.SEND_RECEIVE, emptyList()))
                // The share host puts the shared items in the inbox.
                val items = listOf("a.txt", "b.jpg").map { File(tmp, it).apply { writeText(it) } }
                val inbox = IncomingShareInbox()
                inbox.offer(items.map { it.path })

                val vm = ShareTargetViewModel(inbox, repository, OkioFileManager(FileSystem.SYSTEM))
                // Waits until the core's overview, through the repository, lists "docs".
                val ready = withTimeout(30_000) { vm.state.first { s -> s.folders.any { it.id == "docs" } } }
                assertEquals(2, ready.itemCount)
                // single also asserts that this fresh core holds no other folder.
                assertEquals(ShareFolderUi("docs", "Docs", docs.path, false), ready.folders.single())

                vm.onAction(ShareTargetAction.OnFolderClick("docs"))
                // The file contents equal their names, so each read shows that the right file was
                // copied.
                assertEquals(ShareDone(2, "Docs"), withTimeout(30_000) { vm.state.first { it.done != null } }.done)
                assertEquals("b.jpg", File(docs, "b.jpg").readText())
                assertEquals("a.txt", File(docs, "a.txt").readText())
                // A successful save takes the items out, leaving pending null.
                assertNull(inbox.pending.value)
                vm.onAction(ShareTargetAction.OnDone)
                assertEquals(ShareTargetEvent.Exit, withTimeout(30_000) { vm.events.first() })

                // Cancel leaves with nothing saved and the inbox emptied.
                inbox.offer(listOf(items[0].path))
                val cancelled = ShareTargetViewModel(inbox, repository, OkioFileManager(FileSystem.SYSTEM))
                // Read at once with no waiting: the count comes from the constructor's initial
                // state.
                assertEquals(1, cancelled.state.value.itemCount)
                cancelled.onAction(ShareTargetAction.OnCancel)
                assertEquals(ShareTargetEvent.Exit, withTimeout(30_000) { cancelled.events.first() })
                // Cancel cleared the inbox before the Exit event.
                assertNull(inbox.pending.value)
            }
        } finally {
            // Runs even when an assertion fails; use closes the core after this.
            scope.cancel()
        }
    }
}
