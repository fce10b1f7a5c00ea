/*
 * Records the core's pid in a file and later uses that file to stop the recorded process.
 */
package com.zenbefen.meshsync.desktop.core

import java.io.File
import java.util.concurrent.TimeUnit

object StaleProcess {

    fun write(pidFile: File, pid: Long) = pidFile.writeText(pid.toString())

    fun clear(pidFile: File) {
        pidFile.delete()
    }

    /**
     * Best-effort kill of a recorded pid, guarded: the process command must
     * contain expectedName, so a recycled pid is left alone, and the file is
     * removed regardless. Returns whether a process was signalled to stop.
     */
    fun terminate(pidFile: File, expectedName: String = "syncthing"): Boolean {
        // The file is deleted before any checks, so a missing, unparsable or mismatched pid still
        // leaves no file and returns false.
        val pid = pidFile.takeIf { it.exists() }?.readText()?.trim()?.toLongOrNull()
        pidFile.delete()
        val handle = pid?.let { ProcessHandle.of(it) }?.orElse(null) ?: return false
        // A command the OS doesn't report becomes empty and fails the name check.
        val command = handle.info().command().orElse("")
        if (!command.contains(expectedName, ignoreCase = true)) return false
        handle.destroy()
        // After a polite destroy the process gets five seconds to exit; a timeout or any other
        // failure escalates to a forced kill.
        val exited = runCatching { handle.onExit().get(STOP_WAIT_SECONDS, TimeUnit.SECONDS) }
            .isSuccess
        if (!exited) handle.destroyForcibly()
        return true
    }

    private const val STOP_WAIT_SECONDS = 5L
}
