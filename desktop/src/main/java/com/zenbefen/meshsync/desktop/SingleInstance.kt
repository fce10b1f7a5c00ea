/*
 * Guards against two copies running at once. acquire takes a non-blocking lock on a file in dir.
 * On success it opens a loopback server socket, writes its port to a sibling file, and starts a
 * daemon thread that calls onShowRequested for each connection. A losing launch reads that port
 * and connects once; the connection is the whole signal and no data is sent. close undoes all of
 * this.
 */
package com.zenbefen.meshsync.desktop

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import kotlin.concurrent.thread

/**
 * Enforces a single Desktop instance. A file lock is the source of truth (held for the
 * process lifetime, released automatically on crash); a loopback socket lets a second
 * launch ask the running instance to surface its window instead of starting a new one.
 */
class SingleInstance(private val dir: File, private val onShowRequested: () -> Unit) : AutoCloseable {
    private var lockFile: RandomAccessFile? = null
    private var lock: FileLock? = null
    private var server: ServerSocket? = null

    fun acquire(): Boolean {
        dir.mkdirs()
        val file = RandomAccessFile(File(dir, "instance.lock"), "rw")
        val acquired = try {
            file.channel.tryLock()
        } catch (_: OverlappingFileLockException) {
            null
        }
        if (acquired == null) {
            file.close()
            signalExisting()
            return false
        }
        lockFile = file
        lock = acquired

        // Port 0 lets the OS pick a free port. The socket binds to loopback only, and the port
        // file is written only once the lock is held.
        val socket = ServerSocket(0, 8, InetAddress.getLoopbackAddress())
        server = socket
        File(dir, "instance.port").writeText(socket.localPort.toString())
        thread(name = "single-instance", isDaemon = true) {
            while (!socket.isClosed) {
                try {
                    // Each connection is closed at once, since its arrival alone triggers
                    // onShowRequested on this background thread.
                    socket.accept().use { onShowRequested() }
                } catch (_: IOException) {
                    // accept() interrupted by close() on shutdown.
                }
            }
        }
        return true
    }

    private fun signalExisting() {
        // A missing, empty or non-numeric port file gives null, so the losing launch exits without
        // signalling.
        val port = File(dir, "instance.port").takeIf { it.exists() }?.readText()?.trim()?.toIntOrNull()
        if (port != null) {
            // A refused connection, for example a stale port left after a crash, is swallowed.
            runCatching { Socket(InetAddress.getLoopbackAddress(), port).close() }
        }
    }

    override fun close() {
        // The server is closed first, so the accept loop ends through IOException and isClosed.
        runCatching { server?.close() }
        runCatching { lock?.release() }
        runCatching { lockFile?.close() }
        File(dir, "instance.port").delete()
    }
}
