package com.zenbefen.meshsync.feature.folders.presentation

import com.zenbefen.meshsync.core.data.testing.TestCore
import com.zenbefen.meshsync.core.data.testing.awaitOverview
import com.zenbefen.meshsync.core.domain.repository.SyncthingRepository
import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout

/**
 * Real cores from core/data's test helper, closed after each test. The view models run on
 * Dispatchers.Main, which is Swing's event thread here (kotlinx-coroutines-swing).
 */
abstract class CoreTest {
    protected val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val closing = mutableListOf<AutoCloseable>()

    @AfterTest
    fun tearDown() {
        scope.cancel()
        closing.forEach { it.close() }
    }

    protected fun core(): TestCore = TestCore.start().also { closing += it }

    /** The program's repository on [core], once its first overview is in. */
    protected suspend fun repository(core: TestCore = core()): SyncthingRepository =
        core.repository(scope).also { it.awaitOverview() }

    protected fun tempDir(): File =
        Files.createTempDirectory("meshsync-folder").toFile().also { closing += AutoCloseable { it.deleteRecursively() } }
}

suspend fun <T> StateFlow<T>.await(predicate: (T) -> Boolean): T = withTimeout(60_000) { first(predicate) }
