package com.zenbefen.meshsync.core.data.repository

import com.zenbefen.meshsync.core.data.testing.FakeCore
import com.zenbefen.meshsync.core.data.testing.TestCore
import com.zenbefen.meshsync.core.data.testing.awaitOverview
import com.zenbefen.meshsync.core.domain.model.CoreState
import com.zenbefen.meshsync.core.domain.model.FolderType
import com.zenbefen.meshsync.core.domain.util.Result
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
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

    private fun core() = TestCore.start().also { cores += it }

    @Test
    fun overviewFollowsTheRunningCoreAndShowsItsState() = runBlocking<Unit> {
        val a = core()
        val b = core()
        a.addPeer(b, "bee")
        val state = FakeCore()
        val repo = a.repository(scope, state)
        repo.awaitOverview()
        val dir = Files.createTempDirectory("meshsync-folder").toFile()
        assertEquals(Result.Success(Unit), repo.addFolder("f1", "Docs", dir.path, FolderType.SEND_RECEIVE, emptyList()))
        val o = repo.awaitOverview { it.folders.isNotEmpty() }
        assertEquals(a.deviceId, o.myId)
        assertTrue(o.version.startsWith("v1."), o.version)
        assertEquals(listOf("f1" to "Docs"), o.folders.map { it.id to it.label })
        assertEquals(listOf(b.deviceId to "bee"), o.devices.map { it.id to it.name })

        // Stopped: the overview clears and the repository does not start the core.
        state.state.value = CoreState.Stopped
        withTimeout(10_000) { repo.overview.first { it == null } }
        assertEquals(CoreState.Stopped, state.state.value)
        state.state.value = CoreState.Running
        repo.awaitOverview()
        dir.deleteRecursively()
    }
}
