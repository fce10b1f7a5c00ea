/*
 * Drives the text conflict resolver's view model end to end on the real conflicts repository. One
 * real core is started for the whole class and wrapped in a repository, and a Koin container
 * passes that repository and a shared scope to the conflicts data module. Each test creates a
 * send-receive folder holding notes.txt and one conflict copy, then opens the view model on
 * "folder id:copy name" and waits for a ready state with blocks. It then sends actions and checks
 * the state, the files on disk and the repository's conflict list. Every test uses its own folder
 * id because the core and Koin outlive each test.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

import androidx.lifecycle.SavedStateHandle
import com.zenbefen.meshsync.core.data.di.appScope
import com.zenbefen.meshsync.core.data.testing.TestCore
import com.zenbefen.meshsync.core.data.testing.awaitOverview
import com.zenbefen.meshsync.core.domain.model.FolderType
import com.zenbefen.meshsync.core.domain.repository.SyncthingRepository
import com.zenbefen.meshsync.core.domain.util.DataError
import com.zenbefen.meshsync.core.domain.util.Result
import com.zenbefen.meshsync.core.presentation.UiText
import com.zenbefen.meshsync.core.presentation.toUiText
import com.zenbefen.meshsync.feature.conflicts.data.di.conflictsDataModule
import com.zenbefen.meshsync.feature.conflicts.domain.ConflictRepository
import com.zenbefen.meshsync.feature.conflicts.domain.model.VersionSide
import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.koin.core.Koin
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/** The text resolver's view model on the real conflicts repository, in folders shared with a real core. */
class TextConflictViewModelTest {
    companion object {
        /**
         * Name of the conflict copy written beside notes.txt; the view model is opened on the
         * folder id joined to this name by a colon.
         */
        private const val COPY = "notes.sync-conflict-20250708-101530-ABCDEFG.txt"
        private const val CURRENT_TEXT = "a\nb\nc\nd\ne\n"
        private const val COPY_TEXT = "a\nB\nc\nd\nE\n"
        /**
         * A SupervisorJob keeps one failed child from cancelling the scope that the repository and
         * the conflicts module share across all tests.
         */
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        private lateinit var core: TestCore
        private lateinit var koin: Koin

        /**
         * JvmStatic with BeforeAll lets JUnit call this once before any test instance exists, so
         * the lateinit core and koin are set before the first test reads them.
         */
        @JvmStatic
        @BeforeAll
        fun startCore() {
            core = TestCore.start()
            // The core's repository runs its work in the shared scope.
            val syncthing: SyncthingRepository = core.repository(scope)
            koin = koinApplication {
                // Only two singles are registered: the core repository and the scope under the
                // appScope qualifier. They sit beside conflictsDataModule, from which
                // ConflictRepository is resolved.
                modules(module { single { syncthing }; single<CoroutineScope>(appScope) { scope } }, conflictsDataModule)
            }.koin
        }

        @JvmStatic
        @AfterAll
        fun stopCore() {
            koin.close() // the shared module vals keep their singles until their Koin is closed
            // The scope is cancelled before the core is closed, so the repository's work stops
            // before its core goes away.
            scope.cancel()
            core.close()
        }
    }

    /**
     * A getter, so ConflictRepository is looked up in Koin on each access rather than held by the
     * test instance.
     */
    private val repository get() = koin.get<ConflictRepository>()

    /** A folder [id] on the core holding notes.txt and its conflict copy; returns its directory. */
    private fun folder(id: String, current: String = CURRENT_TEXT, copy: String = COPY_TEXT): File = runBlocking {
        // Each folder gets a fresh temporary directory, so tests never see each other's files.
        val dir = Files.createTempDirectory("meshsync-text").toFile()
        File(dir, "notes.txt").writeText(current)
        File(dir, COPY).writeText(copy)
        val syncthing = koin.get<SyncthingRepository>()
        // The folder's label equals its id and it is shared with no device; anything but
        // Success(Unit) fails the test here.
        assertEquals(Result.Success(Unit), syncthing.addFolder(id, id, dir.path, FolderType.SEND_RECEIVE, emptyList()))
        // Waits until the core's overview lists the folder, so the conflict can be found when open
        // is called right after.
        syncthing.awaitOverview { o -> o.folders.any { it.id == id } }
        dir
    }

    /**
     * A ready state is not enough on its own: it must also carry blocks, because the tests read
     * the blocks straight away. Fails after 30 seconds.
     */
    private suspend fun open(id: String): TextConflictViewModel =
        TextConflictViewModel("$id:$COPY", repository, SavedStateHandle()).also { viewModel ->
            withTimeout(30_000) { viewModel.state.first { it.phase == ResolverPhase.READY && it.blocks.isNotEmpty() } }
        }

    /**
     * Waits up to 30 seconds for the first state matching predicate and returns it.
     */
    private suspend fun TextConflictViewModel.await(predicate: (TextConflictState) -> Boolean) =
        withTimeout(30_000) { state.first(predicate) }

    /**
     * Pairs each result line's text with its origin so one assertion checks both.
     */
    private val TextConflictViewModel.resultText get() = state.value.result.map { it.text to it.origin }

    @Test
    fun opensWithHunksAndSavingWritesTheMergeAndArchivesBothVersions() = runBlocking<Unit> {
        val dir = folder("save")
        val viewModel = open("save")
        val opened = viewModel.state.value
        // The first side is the current file, so each hunk's first lines come from notes.txt and
        // its second lines from the copy.
        assertEquals(VersionSide.CURRENT, opened.first!!.side)
        val hunks = opened.blocks.filterIsInstance<DiffBlockUi.Hunk>()
        // Each hunk holds exactly one line per side, b/B then e/E, as single() requires.
        assertEquals(listOf("b" to "B", "e" to "E"), hunks.map { it.firstLines.single().text to it.secondLines.single().text })
        assertEquals(2, opened.hunkTotal)
        // With both hunks undecided, finishing is not allowed.
        assertFalse(opened.canFinish)

        // Keeping b from the current side and E from the copy should give a, b, c, d, E.
        viewModel.onAction(TextConflictAction.OnPick(0, Pick.FIRST))
        viewModel.onAction(TextConflictAction.OnPick(1, Pick.SECOND))
        viewModel.onAction(TextConflictAction.OnFinish)
        viewModel.await { it.phase == ResolverPhase.DONE }

        // notes.txt now holds the merge built from the picks.
        assertEquals("a\nb\nc\nd\nE\n", File(dir, "notes.txt").readText())
        assertFalse(File(dir, COPY).exists())
        // Both original texts are kept as files in the folder's .stversions directory, and the
        // copy is gone.
        assertEquals(setOf(CURRENT_TEXT, COPY_TEXT), File(dir, ".stversions").listFiles()!!.map { it.readText() }.toSet())
        // No conflict from the "save" folder is left in the repository's list.
        assertTrue(repository.conflicts.value.items.none { it.folderId == "save" })
        dir.deleteRecursively()
    }

    @Test
    fun pickingEachSideBothAndAllShapesTheResult() = runBlocking<Unit> {
        val dir = folder("picks")
        val viewModel = open("picks")
        val common = listOf("a" to LineOrigin.COMMON)
        val middle = listOf("c" to LineOrigin.COMMON, "d" to LineOrigin.COMMON)

        viewModel.onAction(TextConflictAction.OnPick(0, Pick.SECOND))
        // An undecided hunk holds one pending line carrying its number.
        assertEquals(common + ("B" to LineOrigin.SECOND) + middle + ("2" to LineOrigin.PENDING), viewModel.resultText)
        // Only hunk 0 is decided, so one of the two hunks counts as resolved.
        assertEquals(1, viewModel.state.value.resolvedCount)

        // BOTH keeps the first side's line and then the second side's: b, then B.
        viewModel.onAction(TextConflictAction.OnPick(0, Pick.BOTH))
        // dropLast(1) removes the pending line that still stands for the undecided hunk 1.
        assertEquals(common + listOf("b" to LineOrigin.FIRST, "B" to LineOrigin.SECOND) + middle, viewModel.resultText.dropLast(1))

        // Picking the picked side again clears it.
        viewModel.onAction(TextConflictAction.OnPick(0, Pick.BOTH))
        // Hunk 0 is undecided again and hunk 1 never was decided, so the count is back to zero.
        assertEquals(0, viewModel.state.value.resolvedCount)

        // OnPickAll decides every hunk at once; taking FIRST everywhere gives back the current
        // text line by line.
        viewModel.onAction(TextConflictAction.OnPickAll(Pick.FIRST))
        assertEquals(listOf("a", "b", "c", "d", "e"), viewModel.resultText.map { it.first })
        assertTrue(viewModel.state.value.canFinish)
        dir.deleteRecursively()
    }

    @Test
    fun longUnchangedRunsAreFoldedUntilUnfolded() = runBlocking<Unit> {
        // Twenty shared lines followed by one differing last line put the only hunk after a run of
        // 20 context lines.
        val common = (1..20).joinToString("") { "line $it\n" }
        val dir = folder("fold", common + "mine\n", common + "theirs\n")
        val viewModel = open("fold")
        // A leading run keeps only the 3 lines next to the hunk.
        val folded = viewModel.state.value.blocks.first() as DiffBlockUi.Context
        // The 20 lines split into 0 shown at the head, 17 hidden and 3 shown at the tail, numbered
        // 18 to 20.
        assertEquals(Triple(0, 17, listOf(18, 19, 20)), Triple(folded.head.size, folded.hiddenCount, folded.tail.map { it.number }))

        // Expanding by the block's index shows the whole run: all 20 lines in the head and none
        // hidden.
        viewModel.onAction(TextConflictAction.OnExpandContext(folded.blockIndex))
        val unfolded = viewModel.state.value.blocks.first() as DiffBlockUi.Context
        assertEquals(20 to 0, unfolded.head.size to unfolded.hiddenCount)
        dir.deleteRecursively()
    }

    @Test
    fun aManualEditSavesOnlyOnceNoMarkersRemain() = runBlocking<Unit> {
        val dir = folder("edit")
        val viewModel = open("edit")
        // Only hunk 0 is decided, so hunk 1 is still open when the editor starts.
        viewModel.onAction(TextConflictAction.OnPick(0, Pick.SECOND))
        viewModel.onAction(TextConflictAction.OnStartEditing)
        val editing = viewModel.state.value
        // Markers are present because hunk 1 is still undecided.
        assertTrue(editing.isEditing && editing.editorHasMarkers)
        assertEquals(TextView.RESULT, editing.view)
        val lines = editing.editorText.lines()
        // Common and decided lines appear as plain text: a, the picked B, c, d.
        assertEquals(listOf("a", "B", "c", "d"), lines.take(4))
        // The open hunk is written between conflict markers: the first side's e, then =======,
        // then the second side's E.
        assertTrue(lines[4].startsWith("<<<<<<<") && lines.subList(5, 8) == listOf("e", "=======", "E") && lines[8].startsWith(">>>>>>>"))
        viewModel.onAction(TextConflictAction.OnFinish)
        // Finishing is refused while markers remain, and canFinish stays false.
        assertFalse(viewModel.state.value.canFinish)

        // A text with no markers left is accepted as the merge.
        viewModel.onAction(TextConflictAction.OnEditorChange("a\nB\nc\nd\ne and E\n"))
        assertTrue(viewModel.state.value.canFinish)
        viewModel.onAction(TextConflictAction.OnFinish)
        viewModel.await { it.phase == ResolverPhase.DONE }
        // The file receives the edited text exactly as typed, not a merge of the picks.
        assertEquals("a\nB\nc\nd\ne and E\n", File(dir, "notes.txt").readText())
        dir.deleteRecursively()
    }

    @Test
    fun aFileChangedAfterOpeningGivesFileChangedAndWritesNothing() = runBlocking<Unit> {
        val dir = folder("changed")
        val viewModel = open("changed")
        // notes.txt is rewritten after the view model has already read it.
        File(dir, "notes.txt").writeText("changed\n")
        viewModel.onAction(TextConflictAction.OnPickAll(Pick.SECOND))
        viewModel.onAction(TextConflictAction.OnFinish)
        val failed = viewModel.await { it.error != null }

        // The error must be the FILE_CHANGED message, matched by its string resource id.
        assertEquals((DataError.Local.FILE_CHANGED.toUiText() as UiText.Resource).id, (failed.error as UiText.Resource).id)
        // The resolver stays in READY and never reaches DONE.
        assertEquals(ResolverPhase.READY, failed.phase)
        // Nothing was written: notes.txt keeps the outside change, the copy keeps its text and no
        // .stversions directory was created.
        assertEquals("changed\n", File(dir, "notes.txt").readText())
        assertEquals(COPY_TEXT, File(dir, COPY).readText())
        assertFalse(File(dir, ".stversions").exists())
        dir.deleteRecursively()
    }
}
