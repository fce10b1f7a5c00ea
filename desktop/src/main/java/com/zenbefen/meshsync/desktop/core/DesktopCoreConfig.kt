/*
 * Loads core.properties from dataDir at construction, fills in a missing key or port, and writes
 * the file back only when it changed something. Getters read the in-memory Properties on each
 * call, so derived values like baseUrl follow the stored port. After construction, the
 * stoppedByUser setter is the only write.
 */
package com.zenbefen.meshsync.desktop.core

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.security.SecureRandom
import java.util.Properties

/**
 * A per-install API key and port, both minted on first use and persisted in
 * core.properties, plus the persisted stoppedByUser flag and the data paths.
 * The key is never hardcoded or printed.
 */
class DesktopCoreConfig(val dataDir: File) {

    private val file = File(dataDir, "core.properties")
    private val props = Properties()

    /**
     * A blank key or a port that isn't an integer counts as missing, so port=abc is replaced by a
     * fresh free port; a file with valid values is left unwritten.
     */
    init {
        dataDir.mkdirs()
        if (file.exists()) FileInputStream(file).use { props.load(it) }
        var dirty = false
        if (props.getProperty(KEY_API).isNullOrBlank()) {
            props.setProperty(KEY_API, randomKey())
            dirty = true
        }
        if (props.getProperty(KEY_PORT)?.toIntOrNull() == null) {
            props.setProperty(KEY_PORT, freePort().toString())
            dirty = true
        }
        if (dirty) save()
    }

    val apiKey: String get() = props.getProperty(KEY_API)
    val port: Int get() = props.getProperty(KEY_PORT).toInt()
    val baseUrl: String get() = "http://127.0.0.1:$port"

    val syncthingHome: File get() = File(dataDir, "syncthing")
    val pidFile: File get() = File(dataDir, "syncthing.pid")

    /**
     * Absent, or any text other than true, reads as false; each assignment is written to disk
     * immediately.
     */
    var stoppedByUser: Boolean
        get() = props.getProperty(KEY_STOPPED) == "true"
        set(value) {
            props.setProperty(KEY_STOPPED, value.toString())
            save()
        }

    /**
     * Synchronized so concurrent saves on this instance don't interleave writes to the same file.
     */
    @Synchronized
    private fun save() {
        FileOutputStream(file).use { props.store(it, "MeshSync core settings") }
    }

    /**
     * 32 characters drawn uniformly from 62 letters and digits.
     */
    private fun randomKey(): String =
        SecureRandom().let { rng ->
            val alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
            (1..32).map { alphabet[rng.nextInt(alphabet.length)] }.joinToString("")
        }

    /** A random free loopback port, falling back to a fixed one after 20 attempts. */
    private fun freePort(): Int {
        val rng = SecureRandom()
        repeat(20) {
            // nextInt(20000) yields 0..19999, so candidates span 21000..40999; opening and closing
            // a loopback socket succeeds only if the port is unused at that moment.
            val candidate = 21000 + rng.nextInt(20000)
            val free = runCatching {
                ServerSocket(candidate, 1, InetAddress.getLoopbackAddress()).close()
            }.isSuccess
            if (free) return candidate
        }
        return 28384
    }

    private companion object {
        const val KEY_API = "apiKey"
        const val KEY_PORT = "port"
        const val KEY_STOPPED = "stoppedByUser"
    }
}
