/*
 * Drives the repository and the API against real cores, with FakeCore standing in for process
 * control. The tests cover the overview following the core's state, device and folder changes
 * arriving in the overview, ignore patterns surviving a round trip, the permissions migrator
 * changing each folder only once, and every class of failure mapping to its DataError.Remote.
 * Cores started through core() are collected and closed after each test, together with the scope.
 */
package com.zenbefen.meshsync.core.data.repository

import com.zenbefen.meshsync.core.data.testing.FakeCore
import com.zenbefen.meshsync.core.data.testing.TestCore
import com.zenbefen.meshsync.core.data.testing.awaitOverview
import com.zenbefen.meshsync.core.domain.model.CoreState
import com.zenbefen.meshsync.core.data.network.HttpClientFactory
import com.zenbefen.meshsync.core.data.network.SyncthingApi
import com.zenbefen.meshsync.core.data.network.SyncthingEndpoint
import com.zenbefen.meshsync.core.domain.model.DeviceStatus
import com.zenbefen.meshsync.core.domain.model.FolderState
import com.zenbefen.meshsync.core.domain.model.FolderType
import com.zenbefen.meshsync.core.domain.model.SyncOverview
import com.zenbefen.meshsync.core.domain.util.DataError
import com.zenbefen.meshsync.core.domain.util.getOrNull
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import com.zenbefen.meshsync.core.domain.util.Result
import java.nio.file.Files
import kotlin.test.AfterTest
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

class KtorSyncthingRepositoryTest {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val cores = mutableListOf<TestCore>()

    @AfterTest
    fun tearDown() {
        scope.cancel()
        cores.forEach { it.close() }
    }

    /**
     * Every core goes into cores, so tearDown closes it even when the test fails.
     */
    private fun core() = TestCore.start().also { cores += it }

    @Test
    fun overviewFollowsTheRunningCoreAndShowsItsState() = runBlocking<Unit> {
        val a = core()
        val b = core()
        a.addPeer(b, "bee")
        // Holding FakeCore lets the test flip the core's state without stopping any process.
        val state = FakeCore()
        val repo = a.repository(scope, state)
        repo.awaitOverview()
        val dir = Files.createTempDirectory(a.home.toPath(), "f").toString()
        assertEquals(Result.Success(Unit), repo.addFolder("f1", "Docs", dir, FolderType.SEND_RECEIVE, emptyList()))
        val o = repo.awaitOverview { it.folders.isNotEmpty() }
        assertEquals(a.deviceId, o.myId)
        // The version string comes from the running core; it is passed as the assertion message so
        // a mismatch prints it.
        assertTrue(o.version.startsWith("v1."), o.version)
        assertEquals(listOf("f1" to "Docs"), o.folders.map { it.id to it.label })
        assertEquals(listOf(b.deviceId to "bee"), o.devices.map { it.id to it.name })

        // Stopped: the overview clears and the repository does not start the core.
        state.state.value = CoreState.Stopped
        withTimeout(10_000) { repo.overview.first { it == null } }
        // FakeCore.start would set Running, so a state still at Stopped proves the repository did
        // not call start.
        assertEquals(CoreState.Stopped, state.state.value)
        // Setting Running again must bring back a non-null overview.
        state.state.value = CoreState.Running
        repo.awaitOverview()
    }

    @Test
    fun devicesAreAddedRenamedPausedAndRemoved() = runBlocking<Unit> {
        val a = core()
        val b = core()
        val repo = a.repository(scope)
        repo.awaitOverview()
        fun device(o: SyncOverview) = o.devices.singleOrNull { it.id == b.deviceId }

        assertEquals(Result.Success(Unit), repo.addDevice(b.deviceId, "bee"))
        // B never learns of A, so the new device stays DISCONNECTED.
        assertEquals(DeviceStatus.DISCONNECTED, device(repo.awaitOverview { device(it) != null })!!.status)
        repo.renameDevice(b.deviceId, "wasp")
        repo.awaitOverview { device(it)?.name == "wasp" }
        repo.setDevicePaused(b.deviceId, true)
        assertEquals(DeviceStatus.PAUSED, device(repo.awaitOverview { device(it)?.paused == true })!!.status)
        repo.removeDevice(b.deviceId)
        repo.awaitOverview { device(it) == null }
    }

    @Test
    fun foldersAreAddedSharedPausedAndKeepTheirIgnorePatterns() = runBlocking<Unit> {
        val a = core()
        val b = core()
        a.addPeer(b)
        val repo = a.repository(scope)
        repo.awaitOverview()
        val dir = Files.createTempDirectory(a.home.toPath(), "f").toString()
        repo.addFolder("f2", "", dir, FolderType.SEND_ONLY, emptyList())
        val added = repo.awaitOverview { o -> o.folders.any { it.id == "f2" } }.folders.single()
        // A blank label must come back as the folder id; the path is kept as given.
        assertEquals(listOf("f2", dir), listOf(added.label, added.path)) // a blank label shows the id
        assertEquals(FolderType.SEND_ONLY, added.type)

        repo.setFolderDevices("f2", listOf(b.deviceId))
        repo.awaitOverview { o -> o.folders.single().deviceIds == listOf(b.deviceId) }
        // Sharing the folder must also show up on the device's folderIds.
        assertEquals(listOf("f2"), repo.overview.value!!.devices.single().folderIds)
        // A folder that was never given ignore patterns must report an empty list.
        assertEquals(Result.Success(emptyList()), repo.ignorePatterns("f2"))
        // The lines mix a negation, a comment and a (?i) prefix; they must read back unchanged and
        // in order.
        val lines = listOf("*.tmp", "!keep.tmp", "// note", "(?i)Thumbs.db")
        assertEquals(Result.Success(Unit), repo.setIgnorePatterns("f2", lines))
        assertEquals(Result.Success(lines), repo.ignorePatterns("f2"))
        assertEquals(Result.Success(emptyList()), repo.folderErrors("f2"))

        repo.setFolderPaused("f2", true)
        val paused = repo.awaitOverview { o -> o.folders.single().paused }.folders.single()
        assertEquals(FolderState.PAUSED, paused.status.state)
    }

    @Test
    fun permissionsMigratorSetsIgnorePermsOncePerFolder() = runBlocking<Unit> {
        val a = core()
        val dir = Files.createTempDirectory(a.home.toPath(), "f").toString()
        // The folder starts with ignorePerms false, so the migrator has something to change.
        a.rest("POST", "/rest/config/folders", """{"id":"m","path":"$dir","ignorePerms":false}""")
        val migrator = FolderPermissionsMigrator(a.api)
        // run returns the ids of the folders it changed, so here it returns only "m".
        assertEquals(listOf("m"), migrator.run())
        assertTrue(a.api.config().getOrNull()!!.folders.single().ignorePerms)
        // The value is switched back by hand; the second run must leave it alone and return
        // nothing.
        a.rest("PATCH", "/rest/config/folders/m", """{"ignorePerms":false}""")
        assertEquals(emptyList(), migrator.run())
        assertFalse(a.api.config().getOrNull()!!.folders.single().ignorePerms)
    }

    @Test
    fun failuresMapToRemoteErrors() = runBlocking<Unit> {
        val a = core()
        val wrongKey = SyncthingApi(HttpClientFactory.create(a.endpoint.copy(apiKey = "wrong")))
        // A wrong key draws an auth rejection, which maps to UNAUTHORIZED.
        assertEquals(Result.Failure(DataError.Remote.UNAUTHORIZED), wrongKey.status())
        assertEquals(Result.Failure(DataError.Remote.BAD_REQUEST), a.api.folderStatus("missing"))
        // Once the process has ended, connecting fails, which maps to CORE_UNAVAILABLE.
        a.stop()
        assertEquals(Result.Failure(DataError.Remote.CORE_UNAVAILABLE), a.api.status())

        // A server that answers 500 for one path and bad JSON for the others.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            val body = "{not json".toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            // Only /rest/config gets 500; every other path gets 200 with the same broken body.
            ex.sendResponseHeaders(if (ex.requestURI.path == "/rest/config") 500 else 200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val api = SyncthingApi(HttpClientFactory.create(SyncthingEndpoint("http://127.0.0.1:${server.address.port}", "k")))
            // A 500 status maps to SERVER_ERROR on the status code alone, before any decoding.
            assertEquals(Result.Failure(DataError.Remote.SERVER_ERROR), api.config())
            // A 200 with broken JSON fails in decode, which maps to SERIALIZATION.
            assertEquals(Result.Failure(DataError.Remote.SERIALIZATION), api.status())
        } finally {
            server.stop(0)
        }
    }
}
