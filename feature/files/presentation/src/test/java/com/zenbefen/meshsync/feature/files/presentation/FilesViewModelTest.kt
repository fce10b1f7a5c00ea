/*
 * Tests FilesViewModel against a real file tree in a JUnit temp folder and one TestCore shared by
 * every test in the class. Each test writes its files first, then builds a fresh view model rooted
 * at that folder and drives it with onAction. It checks results through await, which skips loading
 * states and gives up after 30 seconds, and then compares the state with what is actually on disk.
 * Events are read with next. The core starts once before all tests and is stopped after them, with
 * its scope cancelled first.
 */
package com.zenbefen.meshsync.feature.files.presentation

import androidx.lifecycle.SavedStateHandle
import com.zenbefen.meshsync.core.data.testing.TestCore
import com.zenbefen.meshsync.core.data.testing.awaitOverview
import com.zenbefen.meshsync.core.domain.model.FolderType
import com.zenbefen.meshsync.core.domain.repository.SyncthingRepository
import com.zenbefen.meshsync.core.domain.util.Result
import com.zenbefen.meshsync.core.presentation.UiText
import com.zenbefen.meshsync.feature.files.data.OkioFileManager
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okio.FileSystem
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.io.TempDir

/** Drives FilesViewModel on Swing's main thread over a temporary folder and one real core. */
class FilesViewModelTest {
    @TempDir
    lateinit var tmp: File

    /**
     * A new SavedStateHandle on each call means no form or navigation state leaks from one view
     * model into the next; the start directory is always the temp folder.
     */
    private fun vm() = FilesViewModel(tmp.path, repository, OkioFileManager(FileSystem.SYSTEM), SavedStateHandle())

    /** Makes the files with [setUp], then starts the view model on them. */
    private fun test(setUp: () -> Unit, block: suspend FilesViewModel.() -> Unit) =
        runBlocking(Dispatchers.Main) { setUp(); vm().block() }

    /**
     * States with isLoading set are skipped, so a predicate that a stale listing would already
     * meet cannot pass before the reload ends. first also accepts the current value if it matches.
     */
    private suspend fun FilesViewModel.await(predicate: (FilesState) -> Boolean) =
        withTimeout(30_000) { state.first { !it.isLoading && predicate(it) } }

    private fun FilesState.names() = entries.map { it.name }
    /**
     * Yields the resource key only when the error is a UiText.Resource; any other error, or none,
     * gives null.
     */
    private fun FilesState.errorKey() = (error as? UiText.Resource)?.id?.key
    private fun path(name: String) = File(tmp, name).path
    private fun dir(name: String) = File(tmp, name).apply { mkdirs() }
    private fun file(name: String, text: String = "x") = File(tmp, name).writeText(text)

    private fun FilesViewModel.dialog(open: FilesAction, name: String) {
        onAction(open)
        onAction(FilesAction.OnDialogTextChange(name))
        onAction(FilesAction.OnConfirmDialog)
    }

    /**
     * Waits up to 30 seconds for the first value of the flow.
     */
    private suspend fun <T> Flow<T>.next(): T = withTimeout(30_000) { first() }

    @Test
    fun listsFoldersFirstOpensAFolderAndBackClearsSelectionDialogThenGoesUpAndExits() = test({
        dir("sub")
        file("sub/inner.txt")
        file("a.txt", "abc")
    }) {
        // Folders come before files, so "sub" leads "a.txt". A folder shows a blank size, and the
        // three characters "abc" show as "3 B".
        val root = await { it.entries.isNotEmpty() }
        assertEquals(listOf("sub", "a.txt"), root.names())
        assertEquals(listOf("", "3 B"), root.entries.map { it.size })
        assertTrue(root.atRoot)

        onAction(FilesAction.OnEntryClick(path("sub")))
        assertEquals(listOf("inner.txt"), await { it.directory == path("sub") }.names())
        onAction(FilesAction.OnEntryLongClick(path("sub/inner.txt")))
        assertTrue(state.value.isSelecting)
        // Back first leaves selection mode and stays in "sub" rather than going up.
        onAction(FilesAction.OnBackClick)
        assertFalse(state.value.isSelecting)
        // With the new-folder dialog open, back only closes the dialog, and the directory stays
        // "sub".
        onAction(FilesAction.OnNewFolderClick)
        onAction(FilesAction.OnBackClick)
        assertEquals(null, state.value.dialog)
        assertEquals(path("sub"), state.value.directory)

        // The next back goes up to the root, and a back at the root emits Exit instead of
        // navigating.
        onAction(FilesAction.OnBackClick)
        await { it.directory == tmp.path }
        onAction(FilesAction.OnBackClick)
        assertEquals(FilesEvent.Exit, events.next())
    }

    @Test
    fun newFolderIsCreatedAndAnInvalidOrExistingNameIsReported() = test({}) {
        // Waits for the first finished listing of the empty folder.
        await { true }
        dialog(FilesAction.OnNewFolderClick, "Photos")
        assertEquals(listOf("Photos"), await { it.dialog == null && it.entries.isNotEmpty() }.names())
        assertTrue(File(tmp, "Photos").isDirectory)

        // A name holding a slash is refused with error_invalid_name, and the dialog stays open
        // with the typed text so it can be edited.
        dialog(FilesAction.OnNewFolderClick, "a/b")
        val invalid = await { it.error != null }
        assertEquals("error_invalid_name", invalid.errorKey())
        assertEquals(FilesDialog.NewFolder("a/b"), invalid.dialog)
        // Editing the same dialog to a name already on disk gives error_already_exists, and the
        // disk still holds only "Photos".
        onAction(FilesAction.OnDialogTextChange("Photos"))
        onAction(FilesAction.OnConfirmDialog)
        assertEquals("error_already_exists", await { it.error != null }.errorKey())
        assertEquals(listOf("Photos"), tmp.list()!!.toList())
    }

    @Test
    fun renameOneItemAndAClashIsReported() = test({
        file("a.txt", "a")
        file("b.txt")
    }) {
        await { it.entries.size == 2 }
        onAction(FilesAction.OnEntryLongClick(path("a.txt")))
        // Rename is offered because exactly one entry is selected.
        assertTrue(state.value.canRename)
        dialog(FilesAction.OnRenameClick, "c.txt")
        assertEquals(listOf("b.txt", "c.txt"), await { it.dialog == null && "c.txt" in it.names() }.names())
        // The content "a" survives the rename, so the file was renamed rather than recreated.
        assertEquals("a", File(tmp, "c.txt").readText())

        onAction(FilesAction.OnEntryLongClick(path("c.txt")))
        // Renaming onto an existing name fails, and both files stay as they were.
        dialog(FilesAction.OnRenameClick, "b.txt")
        assertEquals("error_already_exists", await { it.error != null }.errorKey())
        assertEquals(setOf("b.txt", "c.txt"), tmp.list()!!.toSet())
    }

    @Test
    fun deleteAsksForConfirmationThenRemovesTheSelection() = test({
        dir("d")
        file("d/f.txt")
        file("g.txt")
        file("keep.txt")
    }) {
        await { it.entries.size == 3 }
        // Two long clicks build a two-item selection. The delete dialog lists the items in the
        // order they were picked, and nothing is removed until the dialog is confirmed.
        onAction(FilesAction.OnEntryLongClick(path("d")))
        onAction(FilesAction.OnEntryLongClick(path("g.txt")))
        onAction(FilesAction.OnDeleteClick)
        assertEquals(FilesDialog.Delete(listOf(path("d"), path("g.txt"))), state.value.dialog)
        assertEquals(3, tmp.list()!!.size)
        onAction(FilesAction.OnConfirmDialog)
        // Confirming removes the folder "d" with its file, and leaves only "keep.txt".
        assertEquals(listOf("keep.txt"), await { it.entries.size == 1 }.names())
        assertEquals(listOf("keep.txt"), tmp.list()!!.toList())
    }

    @Test
    fun copyAndCutThenPasteAndAFolderIntoItselfIsRefused() = test({
        dir("src")
        file("src/a.txt", "new")
        dir("dst")
        file("dst/a.txt", "old")
    }) {
        await { it.entries.size == 2 }

        // A copied file keeps the clipboard; its clashing name gets a unique one.
        onAction(FilesAction.OnEntryClick(path("src")))
        await { it.directory == path("src") }
        onAction(FilesAction.OnEntryLongClick(path("src/a.txt")))
        // Copy stores the selection with move false and ends selection mode.
        onAction(FilesAction.OnCopy)
        assertEquals(FileClipboard(listOf(path("src/a.txt")), move = false), state.value.clipboard)
        assertFalse(state.value.isSelecting)
        onAction(FilesAction.OnBackClick)
        await { it.atRoot }
        onAction(FilesAction.OnEntryClick(path("dst")))
        await { it.directory == path("dst") }
        // "dst" already has "a.txt", so the copy lands as "a (1).txt", and the source file is
        // kept. The clipboard is cleared by hand because a copy does not empty it.
        onAction(FilesAction.OnPaste)
        assertEquals(listOf("a (1).txt", "a.txt"), await { it.entries.size == 2 }.names())
        assertEquals("new", File(tmp, "dst/a (1).txt").readText())
        assertTrue(File(tmp, "src/a.txt").exists())
        onAction(FilesAction.OnClearClipboard)

        // A cut folder moves and empties the clipboard.
        onAction(FilesAction.OnBackClick)
        await { it.atRoot }
        onAction(FilesAction.OnEntryLongClick(path("src")))
        // Cut marks "src" for a move. Navigation keeps the clipboard until the paste.
        onAction(FilesAction.OnCut)
        onAction(FilesAction.OnEntryClick(path("dst")))
        await { it.directory == path("dst") }
        onAction(FilesAction.OnPaste)
        // The moved folder lists before the files, the clipboard is emptied, and "src" is gone
        // from the root.
        assertEquals(listOf("src", "a (1).txt", "a.txt"), await { it.entries.size == 3 && it.clipboard == null }.names())
        assertFalse(File(tmp, "src").exists())

        // That folder copied into itself is refused.
        onAction(FilesAction.OnEntryLongClick(path("dst/src")))
        onAction(FilesAction.OnCopy)
        onAction(FilesAction.OnEntryClick(path("dst/src")))
        await { it.directory == path("dst/src") }
        onAction(FilesAction.OnPaste)
        assertEquals("error_into_itself", await { it.error != null }.errorKey())
        assertEquals(listOf("a.txt"), File(tmp, "dst/src").list()!!.toList())
    }

    @Test
    fun aFolderNotYetSyncedEmitsItsPathAndSelectedFilesAreShared() = test({
        dir("shared")
        dir("plain")
        file("f.txt")
    }) {
        // Registers "shared" in the core. The view model learns of it through the repository's
        // overview, hence the await.
        assertEquals(Result.Success(Unit), repository.addFolder("files-shared", "Shared", path("shared"), FolderType.SEND_RECEIVE, emptyList()))
        val marked = await { s -> s.entries.any { it.isShared } }
        assertEquals(listOf("shared"), marked.entries.filter { it.isShared }.map { it.name })

        onAction(FilesAction.OnEntryLongClick(path("shared")))
        // A folder the core already syncs offers no Sync.
        assertFalse(state.value.canSync)
        onAction(FilesAction.OnClearSelection)
        onAction(FilesAction.OnEntryLongClick(path("plain")))
        // Share is not offered for the folder "plain". Sync emits the folder's path for the caller
        // to act on.
        assertFalse(state.value.canShare)
        onAction(FilesAction.OnSync)
        assertEquals(FilesEvent.Sync(path("plain")), events.next())

        onAction(FilesAction.OnClearSelection)
        onAction(FilesAction.OnEntryLongClick(path("f.txt")))
        // Share emits the paths of the selected files.
        onAction(FilesAction.OnShare)
        assertEquals(FilesEvent.Share(listOf(path("f.txt"))), events.next())
    }

    companion object {
        /**
         * SupervisorJob keeps one failing child from cancelling the rest. The scope lives as long
         * as the test class.
         */
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        private lateinit var core: TestCore
        private lateinit var repository: SyncthingRepository

        @JvmStatic
        @BeforeAll
        fun startCore() {
            // One core serves all tests, so folders that a test adds to it stay in its config for
            // later tests.
            core = TestCore.start()
            repository = core.repository(scope)
            // No test starts until the repository has its first overview.
            runBlocking { repository.awaitOverview() }
        }

        @JvmStatic
        @AfterAll
        fun stopCore() {
            // The scope is cancelled before the core is closed.
            scope.cancel()
            core.close()
        }
    }
}
