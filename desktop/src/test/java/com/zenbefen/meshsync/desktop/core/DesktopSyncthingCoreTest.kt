/*
 * Runs the core manager against a real process started from the stub script and follows its state
 * flow. The tests cover start, a user stop that persists, restart, relaunch after the core exits
 * with code 3, a missing binary and a failing launch. Each test gets one temp data folder and one
 * coroutine scope, and both are cleaned up after it.
 */
package com.zenbefen.meshsync.desktop.core

import com.zenbefen.meshsync.core.domain.model.CoreState
import java.io.File
import java.net.HttpURLConnection
import java.net.URI
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue

/** Runs Debian's syncthing through stubs/syncthing, as the program does with its bundled core. */
class DesktopSyncthingCoreTest {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val dataDir = Files.createTempDirectory("meshsync-core").toFile()
    /**
     * The stub path comes from the meshsync.root system property, falling back to the parent of
     * the working directory.
     */
    private val stub = File(System.getProperty("meshsync.root") ?: "..", "stubs/syncthing").absoluteFile
    private var core: DesktopSyncthingCore? = null

    @AfterTest
    fun tearDown() {
        // The core is shut down and awaited before the scope is cancelled and the folder deleted.
        core?.shutdownAndWait()
        scope.cancel()
        dataDir.deleteRecursively()
    }

    private fun core(binary: File = stub) =
        DesktopSyncthingCore(binary, DesktopCoreConfig(dataDir), scope).also { core = it }

    /**
     * Blocks until the state flow emits a matching value, failing after 60 seconds.
     */
    private fun DesktopSyncthingCore.await(match: (CoreState) -> Boolean) =
        runBlocking { withTimeout(60_000) { state.first(match) } }

    @Test
    fun `start reaches running, stop is remembered, restart runs again`() {
        val core = core()
        core.start()
        core.await { it == CoreState.Running }
        core.stop()
        core.await { it == CoreState.Stopped }
        // A fresh config read from the folder sees the stop, so the stop is persisted;
        // startIfWanted then leaves the core stopped.
        assertTrue(DesktopCoreConfig(dataDir).stoppedByUser)
        core.startIfWanted()
        assertEquals(CoreState.Stopped, core.state.value)
        core.start()
        core.await { it == CoreState.Running }
        core.restart()
        // Restart must pass through a non-running state first; waiting only for Running could
        // match the old state.
        core.await { it != CoreState.Running }
        core.await { it == CoreState.Running }
    }

    @Test
    fun `an exit with code 3 relaunches the core`() {
        val config = DesktopCoreConfig(dataDir)
        val core = core()
        core.start()
        core.await { it == CoreState.Running }
        val firstPid = config.pidFile.readText().trim()
        // Asks the running core to restart through its REST API, authenticated with the configured
        // key; a new pid in the pid file shows that a new process was started.
        val connection = URI.create(config.baseUrl + "/rest/system/restart").toURL().openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.setRequestProperty("X-API-Key", config.apiKey)
        assertEquals(200, connection.responseCode)
        core.await { it != CoreState.Running }
        core.await { it == CoreState.Running }
        assertNotEquals(firstPid, config.pidFile.readText().trim())
    }

    @Test
    fun `a missing binary gives BinaryMissing and a failed start gives its last output`() {
        val missing = core(File(dataDir, "no-such-syncthing"))
        missing.start()
        // This is checked right after start without waiting, so a missing binary is reported
        // synchronously.
        assertEquals(CoreState.BinaryMissing, missing.state.value)
        val failing = File(dataDir, "failing").apply {
            writeText("#!/bin/sh\necho first\necho last words\nexit 1\n")
            setExecutable(true)
        }
        val core = core(failing)
        core.start()
        val failed = core.await { it is CoreState.Failed }
        assertIs<CoreState.Failed>(failed)
        // The failure message must end with the process's last output lines.
        assertTrue(failed.message.endsWith("first\nlast words"), failed.message)
    }
}
