/*
 * Implements listing, deleting, renaming, pasting and directory creation on an injected Okio
 * FileSystem. Every public method runs its work through fileCall, which moves it onto the io
 * dispatcher and turns thrown exceptions into Result failures carrying a DataError.Local code.
 * Validation problems are raised as private IOException subclasses, so they are reported the same
 * way as real filesystem errors. Paste validates every source first, then moves or copies each
 * one, giving clashing names a unique variant. moveTo relies on copyTo as its fallback.
 */
package com.zenbefen.meshsync.feature.files.data

import com.zenbefen.meshsync.core.domain.util.DataError
import com.zenbefen.meshsync.core.domain.util.Result
import com.zenbefen.meshsync.feature.files.domain.FileEntry
import com.zenbefen.meshsync.feature.files.domain.FileManager
import com.zenbefen.meshsync.feature.files.domain.isSameOrInside
import com.zenbefen.meshsync.feature.files.domain.isValidFileName
import com.zenbefen.meshsync.feature.files.domain.uniqueName
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.FileSystem
import okio.IOException
import okio.Path
import okio.Path.Companion.toPath
import okio.buffer
import java.io.FileNotFoundException
import java.util.concurrent.CancellationException

/** Okio-backed manager. [fileSystem] is injected. */
class OkioFileManager(
    private val fileSystem: FileSystem,
    private val io: CoroutineDispatcher = Dispatchers.IO,
) : FileManager {

    override suspend fun list(directory: String): Result<List<FileEntry>, DataError.Local> =
        fileCall {
            val entries = fileSystem.list(directory.toPath()).mapNotNull { child ->
                val meta = runCatching { fileSystem.metadataOrNull(child) }.getOrNull()
                    ?: return@mapNotNull null
                FileEntry(
                    path = child.toString(),
                    name = child.name,
                    isDirectory = meta.isDirectory,
                    sizeBytes = if (meta.isDirectory) 0L else meta.size ?: 0L,
                    lastModifiedMillis = meta.lastModifiedAtMillis,
                )
            }
            // Directories come first, then names compare case-insensitively. For example, folder
            // "b" precedes "A.txt", which precedes "c.txt".
            entries.sortedWith(compareByDescending<FileEntry> { it.isDirectory }.thenBy { it.name.lowercase() })
        }

    override suspend fun delete(paths: List<String>): Result<Unit, DataError.Local> = fileCall {
        // With mustExist = false an already missing path is a no-op. If one path fails, the paths
        // before it stay deleted.
        paths.forEach { fileSystem.deleteRecursively(it.toPath(), mustExist = false) }
    }

    override suspend fun rename(path: String, newName: String): Result<Unit, DataError.Local> =
        fileCall {
            val name = newName.trim()
            if (!isValidFileName(name)) throw InvalidName()
            val source = path.toPath()
            // A root path has no parent, so it is rejected as an invalid name.
            val parent = source.parent ?: throw InvalidName()
            val target = parent / name
            // Renaming to the same trimmed name succeeds without touching the disk.
            if (target == source) return@fileCall
            if (fileSystem.exists(target)) throw AlreadyExists()
            fileSystem.atomicMove(source, target)
        }

    override suspend fun paste(
        paths: List<String>,
        targetDirectory: String,
        move: Boolean,
    ): Result<Unit, DataError.Local> = fileCall {
        val target = targetDirectory.toPath()
        // All sources are checked before any is moved or copied. A directory pasted where
        // isSameOrInside holds therefore fails with no partial changes.
        paths.forEach { path ->
            if (targetDirectory.isSameOrInside(path) && fileSystem.metadataOrNull(path.toPath())?.isDirectory == true) {
                throw IntoItself()
            }
        }
        for (path in paths) {
            val source = path.toPath()
            // Moving into the current parent is skipped, while copying there continues and gets a
            // unique name.
            if (move && source.parent == target) continue
            val name = source.name.uniqueName { fileSystem.exists(target / it) }
            val destination = target / name
            if (move) moveTo(source, destination) else copyTo(source, destination)
        }
    }

    override suspend fun createDirectory(
        parent: String,
        name: String,
    ): Result<Unit, DataError.Local> = fileCall {
        val clean = name.trim()
        if (!isValidFileName(clean)) throw InvalidName()
        val dir = parent.toPath() / clean
        if (fileSystem.exists(dir)) throw AlreadyExists()
        fileSystem.createDirectory(dir, mustCreate = true)
    }

    // Se o rename atômico falhar (IOException), cai em cópia + delete da origem.
    private fun moveTo(from: Path, to: Path) {
        try {
            fileSystem.atomicMove(from, to)
        } catch (e: IOException) {
            copyTo(from, to)
            // The source is deleted only after the copy has finished. If copying throws, the
            // source stays in place.
            fileSystem.deleteRecursively(from)
        }
    }

    private fun copyTo(from: Path, to: Path) {
        // Directories are recreated and filled recursively. mustCreate = true makes an existing
        // destination fail instead of merging into it.
        if (fileSystem.metadata(from).isDirectory) {
            fileSystem.createDirectory(to, mustCreate = true)
            fileSystem.list(from).forEach { copyTo(it, to / it.name) }
        } else {
            fileSystem.source(from).use { source ->
                fileSystem.sink(to, mustCreate = true).buffer().use { sink -> sink.writeAll(source) }
            }
        }
    }

    private class InvalidName : IOException("invalid name")
    private class AlreadyExists : IOException("already exists")
    private class IntoItself : IOException("into itself")

    private suspend fun <T> fileCall(block: () -> T): Result<T, DataError.Local> = withContext(io) {
        try {
            Result.Success(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: InvalidName) {
            Result.Failure(DataError.Local.INVALID_NAME)
        } catch (e: AlreadyExists) {
            Result.Failure(DataError.Local.ALREADY_EXISTS)
        } catch (e: IntoItself) {
            Result.Failure(DataError.Local.INTO_ITSELF)
        } catch (e: FileNotFoundException) {
            Result.Failure(DataError.Local.NOT_FOUND)
        } catch (e: IOException) {
            val message = e.message.orEmpty()
            // Permission errors are recognised only from the message text, e.g. "open failed:
            // EACCES (Permission denied)". Any other IOException maps to IO.
            val permission = message.contains("permission denied", ignoreCase = true) || message.contains("EACCES")
            Result.Failure(if (permission) DataError.Local.PERMISSION_DENIED else DataError.Local.IO)
        } catch (_: Exception) {
            Result.Failure(DataError.Local.UNKNOWN)
        }
    }
}
