/*
 * Runs the conflicts feature end to end against one real core that is started once for the whole
 * class. startCore builds a single Koin graph from the core's repository, a shared coroutine scope
 * and the feature's data and presentation modules, and every test takes its repository and view
 * models from that graph. startCore must therefore run before any test, and stopCore closes Koin,
 * then the scope, then the core. Each test writes files into a fresh temporary directory and
 * registers it through folder(). It then drives the list or binary resolver and checks what is
 * left on disk and in .stversions.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation

import androidx.lifecycle.SavedStateHandle
import com.zenbefen.meshsync.core.data.di.appScope
import com.zenbefen.meshsync.core.data.testing.TestCore
import com.zenbefen.meshsync.core.data.testing.awaitOverview
import com.zenbefen.meshsync.core.domain.model.FolderType
import com.zenbefen.meshsync.core.domain.repository.ConflictSummary
import com.zenbefen.meshsync.core.domain.repository.SyncthingRepository
import com.zenbefen.meshsync.core.domain.util.DataError
import com.zenbefen.meshsync.core.domain.util.Result
import com.zenbefen.meshsync.feature.conflicts.data.di.conflictsDataModule
import com.zenbefen.meshsync.feature.conflicts.domain.BinaryChoice
import com.zenbefen.meshsync.feature.conflicts.domain.ConflictRepository
import com.zenbefen.meshsync.feature.conflicts.domain.model.ConflictKind
import com.zenbefen.meshsync.feature.conflicts.presentation.binary.BinaryConflictAction
import com.zenbefen.meshsync.feature.conflicts.presentation.binary.BinaryConflictViewModel
import com.zenbefen.meshsync.feature.conflicts.presentation.binary.BinaryPick
import com.zenbefen.meshsync.feature.conflicts.presentation.di.conflictsPresentationModule
import com.zenbefen.meshsync.feature.conflicts.presentation.list.ConflictListViewModel
import com.zenbefen.meshsync.feature.conflicts.presentation.text.ResolverPhase
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO
import kotlin.test.Test
import kotlin.test.assertContentEquals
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
import org.koin.core.parameter.parametersOf
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/** The conflicts feature on folders shared with a real core, joined as the app joins it. */
class ConflictsTest {
    companion object {
        /**
         * The suffix placed between a base name and its extension to make a conflict copy. For
         * example, "notes.txt" gets the copy "notes" + STAMP + ".txt". The last check of the
         * binary test looks for the ".sync-conflict-" part of it.
         */
        private const val STAMP = ".sync-conflict-20250708-101530-ABCDEFG"
        /**
         * SupervisorJob keeps one failed child from cancelling this scope, which the graph also
         * hands out under the appScope qualifier.
         */
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        /**
         * Both lateinit fields are set only in startCore, so reading either before it runs throws.
         */
        private lateinit var core: TestCore
        private lateinit var koin: Koin

        @JvmStatic
        @BeforeAll
        fun startCore() {
            core = TestCore.start()
            // The repository is created on the shared scope before the graph exists, and the
            // single below hands back this same instance.
            val syncthing: SyncthingRepository = core.repository(scope)
            koin = koinApplication {
                modules(
                    module {
                        single { syncthing }
                        single<CoroutineScope>(appScope) { scope }
                    },
                    conflictsDataModule,
                    conflictsPresentationModule,
                )
            }.koin
        }

        @JvmStatic
        @AfterAll
        fun stopCore() {
            koin.close() // the shared module vals keep their singles until their Koin is closed
            scope.cancel()
            core.close()
        }
    }

    /**
     * A getter, so the lookup runs at the moment a test uses it.
     */
    private val repository get() = koin.get<ConflictRepository>()

    /** As BinaryConflictRoot asks for it; navigation supplies the SavedStateHandle. */
    private fun binaryViewModel(id: String) =
        koin.get<BinaryConflictViewModel> { parametersOf(id, SavedStateHandle()) }

    /** A folder [id] labelled [id] on the core, holding [files]; returns its directory. */
    private fun folder(id: String, files: Map<String, ByteArray>): File = runBlocking {
        // Each call gets its own temporary directory, so tests never see each other's files; each
        // test deletes its directory at the end.
        val dir = Files.createTempDirectory("meshsync-conflicts").toFile()
        // mkdirs is needed for nested paths such as "pics/photo.png" and ".stversions/old.txt".
        files.forEach { (path, bytes) -> File(dir, path).apply { parentFile.mkdirs() }.writeBytes(bytes) }
        val syncthing = koin.get<SyncthingRepository>()
        // The id doubles as the label, which is how the list test finds its group by folderLabel.
        // A failed add stops the test here instead of letting it time out later.
        assertEquals(Result.Success(Unit), syncthing.addFolder(id, id, dir.path, FolderType.SEND_RECEIVE, emptyList()))
        // Waits until the core's overview lists the folder, so later scans and lookups include it.
        syncthing.awaitOverview { o -> o.folders.any { it.id == id } }
        dir
    }

    /**
     * Builds a 4x2 PNG filled with one colour. Two different colours give distinct files, while
     * the same colour gives equal bytes, which the BOTH check relies on.
     */
    private fun png(rgb: Int): ByteArray = ByteArrayOutputStream().also { out ->
        val image = BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 4) for (y in 0 until 2) image.setRGB(x, y, rgb)
        ImageIO.write(image, "png", out)
    }.toByteArray()

    @Test
    fun listShowsCopiesBesideTheirOriginalsWithKindAndCountAndSettlesIdenticalOnes() = runBlocking<Unit> {
        val dir = folder(
            "listing",
            mapOf(
                "notes.txt" to "a\nb\n".encodeToByteArray(),
                "notes${STAMP}.txt" to "a\nc\n".encodeToByteArray(),
                "pics/photo.png" to png(0xFF0000),
                "pics/photo${STAMP}.png" to png(0x0000FF),
                "data.bin" to byteArrayOf(0, 1, 2),
                "data${STAMP}.bin" to byteArrayOf(0, 1, 3),
                "orphan${STAMP}.txt" to "no original".encodeToByteArray(),
                ".stversions/old.txt" to "x".encodeToByteArray(),
                ".stversions/old${STAMP}.txt" to "y".encodeToByteArray(),
                "same.txt" to "same".encodeToByteArray(),
                "same${STAMP}.txt" to "same".encodeToByteArray(),
            ),
        )
        val viewModel = koin.get<ConflictListViewModel>()
        // Waits up to 30 seconds for a finished load that already contains the "listing" group.
        val state = withTimeout(30_000) {
            viewModel.state.first { s -> !s.isLoading && s.groups.any { it.folderLabel == "listing" } }
        }
        val group = state.groups.single { it.folderLabel == "listing" }
        // Only three pairs are expected. The orphan copy has no original, the pair under
        // .stversions is not listed, and the identical pair settles itself. Kind follows content:
        // text, PNG image, raw bytes.
        assertEquals(
            listOf("data.bin" to ConflictKind.BINARY, "notes.txt" to ConflictKind.TEXT, "photo.png" to ConflictKind.IMAGE),
            group.items.map { it.fileName to it.kind },
        )
        // The summary count per folder must agree with the three listed items.
        assertEquals(3, koin.get<ConflictSummary>().countsByFolder.first()["listing"])

        // The identical copy settled itself: it is gone, the file stays and one version is archived.
        assertFalse(File(dir, "same${STAMP}.txt").exists())
        assertEquals("same", File(dir, "same.txt").readText())
        // Exactly one archived file named from "same" exists, and it holds the shared content.
        assertEquals(listOf("same"), File(dir, ".stversions").listFiles()!!.filter { it.name.startsWith("same") }.map { it.readText() })
        // Cleanup runs only when every assertion above passes.
        dir.deleteRecursively()
    }

    @Test
    fun keepMineTheirsAndBothLeaveTheRightFilesAndArchiveTheLoser() = runBlocking<Unit> {
        // The two versions differ only in their last two bytes, which is enough to tell which one
        // won.
        val mine = byteArrayOf(0, 1, 1)
        val theirs = byteArrayOf(0, 2, 2)
        val dir = folder(
            "binary",
            mapOf(
                "a.bin" to mine, "a${STAMP}.bin" to theirs,
                "b.bin" to mine, "b${STAMP}.bin" to theirs,
                "photo.png" to png(0xFF0000), "photo${STAMP}.png" to png(0x0000FF),
            ),
        )
        // Rescans so the repository knows the new copies before view models look them up by id.
        repository.rescan()

        // An id has the form folder id, a colon, then the copy's path. The helper waits for READY
        // before picking, since actions sent earlier would find no loaded conflict.
        suspend fun resolve(name: String, pick: BinaryPick): BinaryConflictViewModel {
            val viewModel = binaryViewModel("binary:$name")
            withTimeout(30_000) { viewModel.state.first { it.phase == ResolverPhase.READY } }
            viewModel.onAction(BinaryConflictAction.OnPick(pick))
            viewModel.onAction(BinaryConflictAction.OnConfirm)
            withTimeout(30_000) { viewModel.state.first { it.phase == ResolverPhase.DONE } }
            return viewModel
        }
        // orEmpty covers the case where .stversions has not been created because nothing was
        // archived yet.
        fun archived(prefix: String) =
            File(dir, ".stversions").listFiles().orEmpty().filter { it.name.startsWith(prefix) }.map { it.readBytes().toList() }

        // The local version is shown first, so FIRST keeps mine and SECOND keeps theirs.
        resolve("a${STAMP}.bin", BinaryPick.FIRST)
        assertContentEquals(mine, File(dir, "a.bin").readBytes())
        // The losing version, theirs here, is archived once.
        assertEquals(listOf(theirs.toList()), archived("a"))

        resolve("b${STAMP}.bin", BinaryPick.SECOND)
        assertContentEquals(theirs, File(dir, "b.bin").readBytes())
        assertEquals(listOf(mine.toList()), archived("b"))

        // BOTH keeps the local image in place and moves the copy to "photo (copy).png", so nothing
        // is archived.
        val image = resolve("photo${STAMP}.png", BinaryPick.BOTH).state.value
        assertTrue(image.isImage)
        // The preview keeps the 4x2 size of the source PNG.
        assertEquals(4 to 2, image.first!!.preview!!.let { it.width to it.height })
        assertContentEquals(png(0x0000FF), File(dir, "photo (copy).png").readBytes())
        assertContentEquals(png(0xFF0000), File(dir, "photo.png").readBytes())
        assertEquals(emptyList(), archived("photo"))

        // After all three resolutions, no conflict copy is left and the repository lists none for
        // this folder.
        assertTrue(dir.listFiles()!!.none { it.name.contains(".sync-conflict-") })
        assertTrue(repository.conflicts.value.items.none { it.folderId == "binary" })
        dir.deleteRecursively()
    }

    @Test
    fun aVanishedCopyFailsAsNotFoundAndAnUnknownIdShowsNotFound() = runBlocking<Unit> {
        val dir = folder("vanish", mapOf("v.bin" to byteArrayOf(0, 1), "v${STAMP}.bin" to byteArrayOf(0, 2)))
        repository.rescan()
        // The lookup happens while the copy still exists; deleting the copy afterwards makes the
        // resolution fail.
        val conflict = repository.find("vanish:v${STAMP}.bin")!!
        File(dir, "v${STAMP}.bin").delete()
        // Resolution reports NOT_FOUND, and the original keeps its bytes unchanged.
        assertEquals(Result.Failure(DataError.Local.NOT_FOUND), repository.resolveBinary(conflict, BinaryChoice.KEEP_CURRENT, "copy"))
        assertContentEquals(byteArrayOf(0, 1), File(dir, "v.bin").readBytes())

        // An id that matches no copy sends the view model to the NOT_FOUND phase instead of READY.
        val viewModel = binaryViewModel("vanish:none")
        withTimeout(30_000) { viewModel.state.first { it.phase == ResolverPhase.NOT_FOUND } }
        dir.deleteRecursively()
    }
}
