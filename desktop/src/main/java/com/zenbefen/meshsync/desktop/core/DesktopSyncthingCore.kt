/*
 * Supervises the core binary as a child process and publishes its lifecycle through a StateFlow.
 * The start method launches one background coroutine that runs the binary in a loop, relaunching
 * it when it exits with the restart code. Each run records its pid, keeps recent output lines for
 * failure messages, and polls the REST API until the process is healthy or a timeout passes.
 * Stopping sets a shared volatile flag that the run loop and the health check both read. The
 * process is asked to shut down through the API before it is destroyed, and the user's stop choice
 * is kept in config.
 */
package com.zenbefen.meshsync.desktop.core

import com.zenbefen.meshsync.core.domain.model.CoreState
import com.zenbefen.meshsync.core.domain.repository.SyncthingCore
import com.zenbefen.meshsync.desktop.HostOs
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class DesktopSyncthingCore(
    private val binary: File,
    private val config: DesktopCoreConfig,
    private val scope: CoroutineScope,
    private val api: CoreApi = HttpCoreApi(config),
    private val launcher: ProcessLauncher = ProcessLauncher.System,
    private val messages: CoreMessages = CoreMessages(),
    private val startTimeoutMs: Long = TimeUnit.SECONDS.toMillis(90),
    private val stopGraceMs: Long = TimeUnit.SECONDS.toMillis(10),
    private val healthPollMs: Long = 500,
    private val os: HostOs = HostOs.current(),
) : SyncthingCore {

    private val _state = MutableStateFlow<CoreState>(CoreState.Stopped)
    override val state: StateFlow<CoreState> = _state.asStateFlow()

    @Volatile
    private var process: Process? = null

    @Volatile
    private var stopping = false

    /**
     * Holds the supervising coroutine; start returns early while this job is active, so only one
     * run loop exists at a time.
     */
    private var job: Job? = null
    /**
     * The output reader writes this and runProcess reads it on other threads, so every access
     * synchronizes on the deque.
     */
    private val recentOutput = ArrayDeque<String>()

    override fun start() {
        // Cleared before the early returns, so startIfWanted treats the core as wanted even if the
        // binary is missing.
        config.stoppedByUser = false
        if (job?.isActive == true) return
        if (!binary.exists()) {
            _state.value = CoreState.BinaryMissing
            return
        }
        // Must be reset before launching, or runOnce would see a leftover flag and return at once
        // with Stopped.
        stopping = false
        _state.value = CoreState.Starting
        job = scope.launch(Dispatchers.IO) { runProcess() }
    }

    fun startIfWanted() {
        // Never overrides an explicit stop by the user, and never starts a second run while one is
        // in progress.
        if (config.stoppedByUser || _state.value is CoreState.Running || _state.value == CoreState.Starting) return
        start()
    }

    override fun stop() {
        config.stoppedByUser = true
        shutdown()
    }

    override fun restart() {
        scope.launch {
            shutdown()
            // Waits for the run loop to see the process exit, so the isActive check in start lets
            // the new launch through.
            job?.join()
            start()
        }
    }

    /**
     * Blocks the calling thread for the API call plus up to stopGraceMs, unlike shutdown, which
     * terminates in a coroutine.
     */
    fun shutdownAndWait() {
        stopping = true
        process?.let(::terminate)
        _state.value = CoreState.Stopped
    }

    private fun shutdown() {
        stopping = true
        val current = process
        if (current == null) {
            job?.cancel()
            _state.value = CoreState.Stopped
            return
        }
        scope.launch(Dispatchers.IO) { terminate(current) }
    }

    private fun terminate(current: Process) {
        // Ask the REST API first; fall back to a plain destroy if that fails.
        val requested = try {
            api.requestShutdown()
            true
        } catch (io: IOException) {
            false
        }
        if (!requested) current.destroy()
        // With the default grace of 10000 ms, the process gets 10 s to exit after the request or
        // destroy before it is killed forcibly.
        if (!current.waitFor(stopGraceMs, TimeUnit.MILLISECONDS)) current.destroyForcibly()
    }

    private suspend fun runProcess() {
        config.syncthingHome.mkdirs()
        if (!binary.canExecute()) binary.setExecutable(true, false)

        // Kills any process left in the pid file by an earlier run before a new one starts.
        StaleProcess.terminate(config.pidFile)

        val command = buildList {
            add(binary.path)
            add("serve")
            add("--no-browser")
            if (os == HostOs.Windows) add("--no-console")
            add("--gui-address=${config.baseUrl}")
            add("--gui-apikey=${config.apiKey}")
        }
        val environment = mapOf(
            "STHOMEDIR" to config.syncthingHome.absolutePath,
            "STNOUPGRADE" to "1",
            "STMONITORED" to "1",
        )

        while (true) {
            // runOnce returns null when stopping or when the launch fails, and it has already set
            // the state in both cases.
            val exitCode = runOnce(command, environment) ?: return
            if (!stopping && exitCode == EXIT_RESTART) {
                _state.value = CoreState.Starting
                continue
            }
            _state.value = if (stopping) {
                CoreState.Stopped
            } else {
                val tail = synchronized(recentOutput) {
                    // With output lines a, b, c and d, this gives "b\nc\nd", which is appended to
                    // the exit message.
                    recentOutput.takeLast(3).joinToString("\n")
                }
                CoreState.Failed(messages.exited(exitCode) + if (tail.isNotEmpty()) "\n$tail" else "")
            }
            break
        }
    }

    private suspend fun runOnce(command: List<String>, environment: Map<String, String>): Int? {
        if (stopping) {
            _state.value = CoreState.Stopped
            return null
        }
        val started = try {
            launcher.launch(command, environment)
        } catch (io: IOException) {
            _state.value = CoreState.Failed(io.message ?: io.toString())
            return null
        }
        process = started
        // The pid is recorded so that a later run can end this process if it outlives the app.
        StaleProcess.write(config.pidFile, started.pid())

        // Keeps the last OUTPUT_LINES lines of process output for failure messages.
        val output = scope.launch(Dispatchers.IO) {
            started.inputStream.bufferedReader().useLines { lines ->
                lines.forEach { line ->
                    synchronized(recentOutput) {
                        recentOutput.addLast(line)
                        if (recentOutput.size > OUTPUT_LINES) recentOutput.removeFirst()
                    }
                }
            }
        }
        val health = scope.launch(Dispatchers.IO) { awaitHealthy() }
        // runInterruptible lets cancelling the job interrupt this blocking wait.
        val exitCode = runInterruptible { started.waitFor() }
        health.cancel()
        // Joined so the last output lines are in recentOutput before runProcess builds a failure
        // message.
        output.join()

        process = null
        StaleProcess.clear(config.pidFile)
        return exitCode
    }

    private suspend fun awaitHealthy() {
        // The defaults poll every 500 ms for up to 90 s, which is at most about 180 checks.
        val healthy = withTimeoutOrNull(startTimeoutMs) {
            while (isActive) {
                if (api.isHealthy()) return@withTimeoutOrNull true
                delay(healthPollMs)
            }
            false
        } ?: false
        when {
            healthy -> _state.value = CoreState.Running
            // A timeout is reported only while the process still runs and no stop is underway; if
            // the process has exited, runProcess sets the final state.
            process != null && !stopping -> _state.value = CoreState.Failed(messages.startTimeout)
        }
    }

    private companion object {
        /**
         * The run loop relaunches the binary on this exit code unless a stop is underway.
         */
        const val EXIT_RESTART = 3
        const val OUTPUT_LINES = 50
    }
}
