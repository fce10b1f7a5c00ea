/*
 * Runs two real cores that know each other and checks the repository on core A against folders
 * that core B offers or shares. The setup builds all the cases once: an offer of a folder A lacks,
 * an offer of a folder A already has without B, and a shared folder that A cannot receive. Each
 * test then waits on A's overview or polls A's folder errors until the expected state shows up.
 */
package com.zenbefen.meshsync.core.data.repository

import com.zenbefen.meshsync.core.data.testing.TestCore
import com.zenbefen.meshsync.core.data.testing.awaitOverview
import com.zenbefen.meshsync.core.domain.model.FolderError
import com.zenbefen.meshsync.core.domain.model.FolderState
import com.zenbefen.meshsync.core.domain.model.SyncOverview
import com.zenbefen.meshsync.core.domain.preferences.ThemeMode
import com.zenbefen.meshsync.core.domain.preferences.AppPreferences
import com.zenbefen.meshsync.core.domain.util.Result
import com.zenbefen.meshsync.core.domain.util.getOrNull
import java.io.File
import java.nio.file.Files
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

/** Core A and core B know each other; B offers folders to A and shares one it cannot receive. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ConnectedCoresTest {
    /**
     * SupervisorJob keeps one failing coroutine from cancelling the others, such as the
     * repositories' pollers and the auto-accepter, that all share this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private lateinit var a: TestCore
    private lateinit var b: TestCore

    /**
     * This creates a temporary directory inside the core's home and shares the folder only with
     * peer. Any text in extra is appended inside the JSON object, so it must start with a comma.
     */
    private fun folder(core: TestCore, id: String, label: String, peer: TestCore, extra: String = ""): String {
        val dir = Files.createTempDirectory(core.home.toPath(), id).toString()
        core.rest(
            "POST", "/rest/config/folders",
            """{"id":"$id","label":"$label","path":"$dir","devices":[{"deviceID":"${peer.deviceId.value}"}]$extra}""",
        )
        return dir
    }

    /**
     * With the PER_CLASS lifecycle, this non-static method runs once, and both cores serve every
     * test.
     */
    @BeforeAll
    fun startCores() {
        a = TestCore.start()
        b = TestCore.start()
        // Each core adds the other, so they can connect in either direction.
        a.addPeer(b, "bee")
        b.addPeer(a, "ay")
        // "offered" exists only on B, so A sees it as a pending offer from B.
        folder(b, "offered", "Photos", a)
        folder(b, "known", "Known", a)
        // A has "known" without B; "errs" on A cannot be received: A keeps no free space for it.
        folder(a, "known", "Known", a)
        // The file in B's copy gives A something to pull. A minDiskFree of 100 % makes every pull
        // on A fail for lack of space.
        File(folder(b, "errs", "Errs", a), "x.txt").writeText("x")
        folder(a, "errs", "Errs", b, ""","minDiskFree":{"value":100,"unit":"%"}""")
    }

    @AfterAll
    fun stopCores() {
        // The scope is cancelled before the cores stop, so the repositories' coroutines end before
        // their core stops answering.
        scope.cancel()
        a.close()
        b.close()
    }

    private fun offered(o: SyncOverview, id: String) = o.pendingFolders.any { it.folderId == id && it.offeredBy == b.deviceId }

    @Test
    fun offerIsDeclinedAndRestored() = runBlocking<Unit> {
        val repo = a.repository(scope)
        // This waits until the offer from B appears; it comes once the cores have connected.
        val offer = repo.awaitOverview { offered(it, "offered") }.pendingFolders.first { it.folderId == "offered" }
        assertEquals("Photos" to "bee", offer.label to offer.offeredByName)

        // After the offer is declined, it must show up among declinedFolders, still carrying the
        // label and B's name.
        assertEquals(Result.Success(Unit), repo.declineFolderOffer("offered", "Photos", b.deviceId))
        val declined = repo.awaitOverview { it.declinedFolders.isNotEmpty() }.declinedFolders.single()
        assertEquals(listOf("offered", "Photos", "bee"), listOf(declined.folderId, declined.label, declined.offeredByName))
        assertEquals(b.deviceId, declined.offeredBy)
        // Restoring the folder must empty declinedFolders again.
        repo.restoreDeclinedFolder("offered", b.deviceId)
        repo.awaitOverview { it.declinedFolders.isEmpty() }
    }

    @Test
    fun autoAccepterAddsTheOfferingDeviceOnlyWhenSwitchedOn() = runBlocking<Unit> {
        val repo = a.repository(scope)
        val prefs = Prefs()
        FolderOfferAutoAccepter(repo, prefs, scope).start()
        fun shared(o: SyncOverview) = b.deviceId in o.folders.first { it.id == "known" }.deviceIds
        repo.awaitOverview { offered(it, "known") }
        // The pause gives the accepter time to act while the setting is off; the following
        // assertion shows it left "known" unshared.
        delay(1_500)
        assertFalse(shared(repo.overview.value!!))

        // Once the setting is switched on, B is added to A's "known" folder.
        prefs.autoAcceptKnownFolders.value = true
        repo.awaitOverview { shared(it) }
    }

    @Test
    fun folderErrorsListThePullErrors() = runBlocking<Unit> {
        val repo = a.repository(scope)
        // This polls every 500 ms, for up to 30 s, until A reports pull errors for "errs".
        val errors = withTimeout(30_000) {
            var list = emptyList<FolderError>()
            while (list.isEmpty()) { delay(500); list = repo.folderErrors("errs").getOrNull().orEmpty() }
            list
        }
        assertEquals("x.txt", errors.single().path)
        assertTrue("insufficient space" in errors.single().message)
        // An idle folder with pull errors shows as an error.
        repo.awaitOverview { o -> o.folders.first { it.id == "errs" }.status.state == FolderState.ERROR }
    }

    /**
     * An in-memory AppPreferences in which only the auto-accept setting can be changed; the other
     * setters do nothing.
     */
    private class Prefs : AppPreferences {
        override val autoAcceptKnownFolders = MutableStateFlow(false)
        override val languageTag = MutableStateFlow<String?>(null)
        override val themeMode = MutableStateFlow(ThemeMode.System)
        override val onboardingCompleted = MutableStateFlow(true)
        override val lastSeenReleaseNotes = MutableStateFlow("")
        override fun setAutoAcceptKnownFolders(enabled: Boolean) { autoAcceptKnownFolders.value = enabled }
        override fun setLanguageTag(tag: String?) {}
        override fun setThemeMode(mode: ThemeMode) {}
        override fun setOnboardingCompleted(completed: Boolean) {}
        override fun setLastSeenReleaseNotes(version: String) {}
    }
}
