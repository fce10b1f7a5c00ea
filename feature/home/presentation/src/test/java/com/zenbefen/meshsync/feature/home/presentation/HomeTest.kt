/*
 * Runs Home against three real cores and a view model built with Koin, as the app builds it. The
 * home core pairs one peer as "Laptop", and a third core adds home without being paired back,
 * which gives a pending device. A temp folder holding a file and its conflict copy is added, and
 * the test waits for the view model to report both. It then renders HomeScreen offscreen to check
 * where Review leads, and ends by starting a stopped core through the view model.
 */
package com.zenbefen.meshsync.feature.home.presentation

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.zenbefen.meshsync.core.data.di.appScope
import com.zenbefen.meshsync.core.data.testing.FakeCore
import com.zenbefen.meshsync.core.data.testing.TestCore
import com.zenbefen.meshsync.core.data.testing.awaitOverview
import com.zenbefen.meshsync.core.designsystem.theme.SyncthingTheme
import com.zenbefen.meshsync.core.domain.model.CoreState
import com.zenbefen.meshsync.core.domain.model.FolderType
import com.zenbefen.meshsync.core.domain.repository.SyncthingRepository
import com.zenbefen.meshsync.core.domain.util.Result
import com.zenbefen.meshsync.feature.conflicts.data.di.conflictsDataModule
import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/** Home on a real core, joined as the app joins it. */
class HomeTest {
    /**
     * The repository and the Koin appScope binding share this scope; tearDown cancels it before it
     * closes the cores.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Every core started through core() is recorded here, so tearDown closes it even if an
     * assertion fails partway.
     */
    private val cores = mutableListOf<TestCore>()
    private val dir = Files.createTempDirectory("meshsync-home").toFile()

    @AfterTest
    fun tearDown() {
        scope.cancel()
        cores.forEach { it.close() }
        dir.deleteRecursively()
    }

    private fun core() = TestCore.start().also { cores += it }

    @Test
    fun homeShowsPairedAndPendingDevicesAndConflictsAndReviewOpensDevicesFirst() = runBlocking<Unit> {
        // Home pairs the second core by name, so the test expects "Laptop" to be the only entry in
        // devices.
        val home = core()
        home.addPeer(core(), "Laptop")
        // A core that dials home, which has not paired it: a pending device.
        core().addPeer(home)
        // The repository and the view model get this same FakeCore, so stopping it later is seen
        // by the view model's start action.
        val state = FakeCore()
        val syncthing = home.repository(scope, state)
        // Koin holds the repository and the scope, plus conflictsDataModule; koin.get() below
        // resolves the view model's third argument from it.
        val koin = koinApplication {
            modules(module { single<SyncthingRepository> { syncthing }; single<CoroutineScope>(appScope) { scope } }, conflictsDataModule)
        }.koin
        File(dir, "notes.txt").writeText("mine")
        // The conflict copy sits beside notes.txt and uses the sync-conflict name form, which the
        // test expects to count as one conflict file.
        File(dir, "notes.sync-conflict-20250708-101530-ABCDEFG.txt").writeText("theirs")
        syncthing.awaitOverview()
        // The folder is shared with no devices, so it can only add the conflict count.
        assertEquals(Result.Success(Unit), syncthing.addFolder("docs", "Docs", dir.path, FolderType.SEND_RECEIVE, emptyList()))

        val viewModel = HomeViewModel(syncthing, state, koin.get())
        // first() waits for the first state that is loaded and has both the pending device and the
        // conflict; the timeout fails the test after 60 seconds.
        val shown = withTimeout(60_000) {
            viewModel.state.first { it.isLoaded && it.pendingDevices == 1 && it.conflictFiles == 1 }
        }
        assertEquals(listOf("Laptop"), shown.devices.map { it.name })
        assertEquals(Headline.ATTENTION, shown.headline)
        assertEquals(listOf(HomeAction.OnOpenDevices), clickReview(shown))
        // With no pending device but one pending folder, Review sends OnOpenFolders instead, so
        // devices are checked first.
        assertEquals(listOf(HomeAction.OnOpenFolders), clickReview(shown.copy(pendingDevices = 0, pendingFolders = 1)))

        // The status callout's action starts a stopped core.
        state.stop()
        viewModel.onAction(HomeAction.OnStartCore)
        assertEquals(CoreState.Running, state.state.value)
    }

    /** Renders HomeScreen for [state], clicks Review and returns the actions it sent. */
    private fun clickReview(state: HomeState): List<HomeAction> {
        val actions = mutableListOf<HomeAction>()
        // The first lambda ignores its calls, and the second records every action the screen
        // sends.
        val scene = ImageComposeScene(480, 2400) { SyncthingTheme { HomeScreen(state, {}) { actions += it } } }
        try {
            scene.render()
            // single() fails if no merged node or more than one has the text Review (any case),
            // and the !! fails if that node has no click action.
            scene.semanticsOwners.flatMap { it.getAllSemanticsNodes(mergingEnabled = true) }
                .single { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.equals("Review", ignoreCase = true) } }
                .config[SemanticsActions.OnClick].action!!.invoke()
        } finally {
            scene.close()
        }
        return actions
    }
}
