/*
 * Finds Syncthing conflict copies on disk, keeps them as a sorted, observable list, and applies
 * the user's choice for each one. A collector started at construction watches the Syncthing folder
 * overview and calls rescan, which runs the scanner on the IO dispatcher and turns each find into
 * a Conflict. Identical pairs are settled during that step and never shown. The load and resolve
 * methods read or rewrite the two versions through the archive, drop the settled conflict from the
 * shared state flow and ask Syncthing to rescan the directory so the change spreads to other
 * devices.
 */
package com.zenbefen.meshsync.feature.conflicts.data

import com.zenbefen.meshsync.core.domain.model.SyncOverview
import com.zenbefen.meshsync.core.domain.model.deviceRef
import com.zenbefen.meshsync.core.domain.repository.ConflictSummary
import com.zenbefen.meshsync.core.domain.repository.SyncthingRepository
import com.zenbefen.meshsync.core.domain.util.DataError
import com.zenbefen.meshsync.core.domain.util.Result
import com.zenbefen.meshsync.core.domain.util.getOrNull
import com.zenbefen.meshsync.feature.conflicts.domain.BinaryChoice
import com.zenbefen.meshsync.feature.conflicts.domain.ConflictList
import com.zenbefen.meshsync.feature.conflicts.domain.ConflictRepository
import com.zenbefen.meshsync.feature.conflicts.domain.TextVersions
import com.zenbefen.meshsync.feature.conflicts.domain.merge.MergeDocument
import com.zenbefen.meshsync.feature.conflicts.domain.merge.TextDifference
import com.zenbefen.meshsync.feature.conflicts.domain.model.Conflict
import com.zenbefen.meshsync.feature.conflicts.domain.model.ConflictKind
import com.zenbefen.meshsync.feature.conflicts.domain.model.ConflictVersion
import com.zenbefen.meshsync.feature.conflicts.domain.model.ContentSniffer
import com.zenbefen.meshsync.feature.conflicts.domain.model.VersionSide
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.file.AccessDeniedException
import java.nio.file.NoSuchFileException
import java.util.concurrent.CancellationException
import kotlin.io.use
import kotlin.time.Instant
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okio.Buffer
import okio.FileMetadata
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath
import okio.buffer

/**
 * File-system implementation of [ConflictRepository] and [ConflictSummary].
 */
internal class FileSystemConflictRepository(
    private val fileSystem: FileSystem,
    private val syncthing: SyncthingRepository,
    scope: CoroutineScope,
    private val archive: VersionArchive = VersionArchive(fileSystem),
    private val io: CoroutineDispatcher = Dispatchers.IO,
) : ConflictRepository, ConflictSummary {
    /**
     * Used only inside rescan, on the IO dispatcher.
     */
    private val scanner = ConflictScanner(fileSystem)
    // Scans are serialised: only one rescan rebuilds the list at a time.
    private val scanLock = Mutex()
    /**
     * The only mutable state: rescan replaces it as a whole, while afterResolve removes single
     * entries between scans.
     */
    private val _conflicts = MutableStateFlow(ConflictList())

    override val conflicts: StateFlow<ConflictList> = _conflicts.asStateFlow()

    /**
     * Folders a, a, b give {a=2, b=1}, and distinctUntilChanged holds back repeats, such as the
     * emission caused by the isScanning toggle alone.
     */
    override val countsByFolder: Flow<Map<String, Int>> =
        conflicts.map { list -> list.items.groupingBy { it.folderId }.eachCount() }.distinctUntilChanged()

    init {
        // The collector lives as long as the given scope and does nothing until the first non-null
        // overview, and the 1.5 s debounce folds a burst of folder changes into one rescan.
        scope.launch {
            syncthing.overview
                .filterNotNull()
                // Only a change in the mapped part of the overview triggers a rescan.
                .map { it.folders }
                .distinctUntilChanged()
                .debounce(RESCAN_DEBOUNCE_MS)
                .collect { rescan() }
        }
    }

    override suspend fun rescan() {
        // With no overview yet, it returns without touching state, so isLoaded stays false.
        val overview = syncthing.overview.value ?: return
        scanLock.withLock {
            // Set inside the lock, so a caller queued behind a running scan cannot clear the flag
            // early.
            _conflicts.update { it.copy(isScanning = true) }
            val found =
                try {
                    val discovered = withContext(io) { scanner.scan(overview.folders) }
                    discovered.mapNotNull { toConflict(it, overview) }
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Exception) {
                    // On a scan failure, keep the previous list and report it as loaded.
                    _conflicts.value.items
                }
            // Sorting ignores case: in one folder, "docs/B.txt" comes before "docs/c.txt".
            _conflicts.value = ConflictList(
                found.sortedWith(compareBy({ it.folderLabel.lowercase() }, { it.path.lowercase() })),
                isScanning = false,
                isLoaded = true,
            )
        }
    }

    /**
     * Returns null when the pair was settled as identical or a file is missing or unreadable, and
     * that find is left out of this scan's list.
     */
    private suspend fun toConflict(
        found: FoundConflict,
        overview: SyncOverview,
    ): Conflict? {
        val current = found.root.resolveSlashPath(found.originalPath)
        val copy = found.root.resolveSlashPath(found.copyPath)

        if (withContext(io) { resolveIfIdentical(found.root, current, copy) }) {
            // The files were moved internally: ask Syncthing to rescan their directory.
            val directory = found.originalPath.substringBeforeLast('/', "").ifEmpty { null }
            syncthing.scan(found.folder.id, directory)
            return null // nothing to show: both versions were the same document
        }

        // Runs after the identical check, so it only sees pairs whose contents differ.
        val state = withContext(io) { inspect(found.originalPath, current, copy) } ?: return null
        // The device that last modified the current version, from Syncthing's index.
        val currentAuthor = syncthing.fileInfo(found.folder.id, found.originalPath).getOrNull()?.modifiedBy
        return Conflict(
            folderId = found.folder.id,
            folderLabel = found.folder.label,
            folderRoot = found.root.toString(),
            path = found.originalPath,
            kind = state.kind,
            current = ConflictVersion(
                side = VersionSide.CURRENT,
                path = found.originalPath,
                size = state.current.size ?: 0L,
                modified = state.current.lastModifiedAtMillis?.let { Instant.fromEpochMilliseconds(it) },
                author = overview.deviceRef(currentAuthor),
            ),
            copy = ConflictVersion(
                side = VersionSide.COPY,
                path = found.copyPath,
                size = state.copy.size ?: 0L,
                modified = state.copy.lastModifiedAtMillis?.let { Instant.fromEpochMilliseconds(it) },
                author = overview.deviceRef(found.copyName.shortDeviceId),
            ),
            hunkCount = state.hunkCount,
            textDifferences = state.textDifferences,
        )
    }

    /**
     * If the copy is byte-identical to the current version, the user has nothing to choose, so
     * the older of the two silently wins — no conflict surfaces and no copy lingers on disk.
     */
    private fun resolveIfIdentical(
        root: Path,
        current: Path,
        copy: Path,
    ): Boolean =
        try {
            val currentMeta = fileSystem.metadataOrNull(current)
            val copyMeta = fileSystem.metadataOrNull(copy)
            // Both files must exist and match byte for byte before anything is moved.
            if (currentMeta == null || copyMeta == null || !sameBytes(current, copy)) {
                false
            } else {
                // A missing time counts as newest. Copy at 1000 ms and current at 2000 ms gives
                // copyOlder true. If both times are missing, it is false.
                val copyOlder = (copyMeta.lastModifiedAtMillis ?: Long.MAX_VALUE) <
                    (currentMeta.lastModifiedAtMillis ?: Long.MAX_VALUE)
                if (copyOlder) {
                    // The older copy wins: the current version is archived and the copy takes
                    // its place.
                    archive.move(root, current)
                    // The current file was archived first, so its name is free when the copy is
                    // moved onto it.
                    fileSystem.atomicMove(copy, current)
                } else {
                    // Also the branch taken for equal or unknown times: the current file stays and
                    // the copy is archived.
                    archive.move(root, copy)
                }
                true
            }
        } catch (_: IOException) {
            false // a file vanished mid-check: leave the conflict in place
        }

    private fun sameBytes(
        a: Path,
        b: Path,
    ): Boolean {
        // Unequal sizes decide the result without opening either file.
        if (fileSystem.metadata(a).size != fileSystem.metadata(b).size) return false
        return fileSystem.source(a).buffer().use { sa ->
            fileSystem.source(b).buffer().use { sb ->
                var same = true
                while (same && !sa.exhausted()) {
                    // The chunk is what sa already holds in its buffer, capped at 64 KiB and never
                    // 0, so readByteString never has to wait for more input. Sizes are equal, so
                    // sb can supply the same count.
                    val chunk = minOf(COMPARE_CHUNK.toLong(), sa.buffer.size.coerceAtLeast(1L))
                    // If sb runs out while sa still has bytes, the loop stops with a mismatch.
                    same = !sb.exhausted() && sa.readByteString(chunk) == sb.readByteString(chunk)
                }
                same
            }
        }
    }

    private fun inspect(
        originalPath: String,
        current: Path,
        copy: Path,
    ): DiskState? =
        try {
            // Missing metadata on either side returns null, as an IOException does.
            val currentMeta = fileSystem.metadataOrNull(current)
            val copyMeta = fileSystem.metadataOrNull(copy)
            if (currentMeta == null || copyMeta == null) {
                null
            } else {
                // The sniffer gets the file name plus the first bytes and size of both versions.
                val kind = ContentSniffer.kindOf(
                    fileName = originalPath.substringAfterLast('/'),
                    samples = listOf(current.sample(), copy.sample()),
                    sizes = listOf(currentMeta.size ?: 0L, copyMeta.size ?: 0L),
                )
                var hunks: Int? = null
                var differences: Set<TextDifference> = emptySet()
                // Only text is read in full, to count merge hunks and collect differences. For
                // other kinds, hunks stays null and differences stays empty.
                if (kind == ConflictKind.TEXT) {
                    val currentText = current.readText()
                    val copyText = copy.readText()
                    hunks = MergeDocument.of(currentText, copyText).hunks.size
                    differences = TextDifference.between(currentText, copyText)
                }
                DiskState(currentMeta, copyMeta, kind, hunks, differences)
            }
        } catch (_: IOException) {
            null
        }

    override suspend fun loadText(conflict: Conflict): Result<TextVersions, DataError.Local> =
        fileCall {
            // The fingerprint taken here is what resolveText later checks against the disk.
            val current = file(conflict, VersionSide.CURRENT).readText()
            val copy = file(conflict, VersionSide.COPY).readText()
            TextVersions(current, copy, fingerprint(conflict, current, copy))
        }

    override suspend fun loadBytes(
        conflict: Conflict,
        side: VersionSide,
    ): Result<ByteArray, DataError.Local> = fileCall {
        val path = file(conflict, side)
        // Reads the whole file into memory, whatever its size.
        fileSystem.read(path) { readByteArray() }
    }

    override suspend fun resolveText(
        conflict: Conflict,
        loaded: TextVersions,
        merged: String,
    ): Result<Unit, DataError> {
        val root = conflict.rootPath()
        val current = file(conflict, VersionSide.CURRENT)
        val copy = file(conflict, VersionSide.COPY)
        return fileCall {
            // Both files are read again. Any edit since loadText changes a length or a hash, and
            // the throw comes before any write, so disk stays untouched.
            val onDisk = fingerprint(conflict, current.readText(), copy.readText())
            if (onDisk != loaded.fingerprint) throw FileChangedException()
            archive.copy(root, current) // keep the current version before overwriting it
            // Written only after the archive copy exists, so the old current text is never lost.
            // The copy is moved away last.
            current.writeAtomically(merged)
            archive.move(root, copy) // the copy is archived, not deleted
        }.afterResolve(conflict) {}
    }

    override suspend fun resolveBinary(
        conflict: Conflict,
        choice: BinaryChoice,
        copySuffix: String,
    ): Result<String, DataError> {
        val root = conflict.rootPath()
        val current = file(conflict, VersionSide.CURRENT)
        val copy = file(conflict, VersionSide.COPY)
        // The returned name is the file that now holds the chosen content, passed through
        // afterResolve unchanged.
        return fileCall {
            when (choice) {
                BinaryChoice.KEEP_CURRENT -> {
                    archive.move(root, copy)
                    current.name
                }
                BinaryChoice.KEEP_COPY -> {
                    // Archiving the current file first frees its name for the atomic move of the
                    // copy.
                    archive.move(root, current)
                    fileSystem.atomicMove(copy, current)
                    current.name
                }
                BinaryChoice.KEEP_BOTH -> {
                    // Nothing is archived here: the copy only gets a free name beside the current
                    // file.
                    val target = uniqueSibling(current, copySuffix)
                    fileSystem.atomicMove(copy, target)
                    target.name
                }
            }
        }.afterResolve(conflict) { it }
    }

    /** Drops the conflict locally and asks Syncthing to rescan, so the change propagates. */
    private suspend fun <T, R> Result<T, DataError.Local>.afterResolve(
        conflict: Conflict,
        transform: (T) -> R,
    ): Result<R, DataError> =
        when (this) {
            is Result.Failure -> this
            is Result.Success -> {
                // Removal is by id, so the list updates at once without waiting for a rescan.
                _conflicts.update { list ->
                    list.copy(items = list.items.filterNot { it.id == conflict.id })
                }
                val directory = conflict.path.substringBeforeLast('/', "").ifEmpty { null }
                syncthing.scan(conflict.folderId, directory)
                // resolveText passes a lambda that returns Unit, and resolveBinary passes the
                // value through unchanged.
                Result.Success(transform(data))
            }
        }

    /**
     * If splitExtension gives "report" and ".pdf", with suffix "copy", it tries "report
     * (copy).pdf", then "report (copy 2).pdf", "report (copy 3).pdf" and so on until one does not
     * exist.
     */
    private fun uniqueSibling(
        file: Path,
        suffix: String,
    ): Path {
        // A path with no parent cannot get a sibling, so this throws and does not guess a
        // location.
        val parent = checkNotNull(file.parent) { "file without parent: $file" }
        val (base, dotExt) = file.name.splitExtension()
        var candidate = parent.resolve("$base ($suffix)$dotExt")
        var n = 2
        while (fileSystem.exists(candidate)) {
            candidate = parent.resolve("$base ($suffix $n)$dotExt")
            n++
        }
        return candidate
    }

    private fun Path.writeAtomically(text: String) {
        val parent = checkNotNull(parent) { "no parent" }
        // The temp file sits in the same directory, so the atomic move stays within one file
        // system and readers never see half-written text.
        val temp = parent.resolve(".syncthing.$name.tmp")
        fileSystem.write(temp) { writeUtf8(text) }
        fileSystem.atomicMove(temp, this)
    }

    /** Reads at most the first 8 KiB of the file. */
    private fun Path.sample(): ByteArray =
        fileSystem.source(this).buffer().use { source ->
            val sink = Buffer()
            // A single read of up to 8192 bytes. A smaller file gives all of its bytes.
            source.read(sink, ContentSniffer.SAMPLE_BYTES.toLong())
            sink.readByteArray()
        }

    private fun Path.readText(): String =
        fileSystem.read(this) { readUtf8() }

    /** Covers the conflict id and the length and hash of both texts. */
    private fun fingerprint(
        conflict: Conflict,
        current: String,
        copy: String,
    ): String = "${conflict.id}|${current.length}:${current.hashCode()}|${copy.length}:${copy.hashCode()}"

    private fun Conflict.rootPath(): Path = folderRoot.toPath()

    /**
     * Picks the stored relative path for the side and resolves it under the folder root.
     */
    private fun file(
        conflict: Conflict,
        side: VersionSide,
    ): Path = conflict.rootPath().resolveSlashPath(
        if (side == VersionSide.CURRENT) conflict.current.path else conflict.copy.path,
    )

    private suspend fun <T> fileCall(block: () -> T): Result<T, DataError.Local> =
        withContext(io) { runFileCall(block) }

    /** Runs [block] and maps its failure to the [DataError.Local] that callers show. */
    private fun <T> runFileCall(block: () -> T): Result<T, DataError.Local> =
        try {
            Result.Success(block())
        } catch (e: CancellationException) {
            throw e
        } catch (_: FileChangedException) {
            Result.Failure(DataError.Local.FILE_CHANGED)
        } catch (_: FileNotFoundException) {
            Result.Failure(DataError.Local.NOT_FOUND)
        } catch (_: NoSuchFileException) {
            Result.Failure(DataError.Local.NOT_FOUND)
        } catch (_: AccessDeniedException) {
            Result.Failure(DataError.Local.PERMISSION_DENIED)
        } catch (e: IOException) {
            // Okio reports a refused open only in the message, e.g. "x (Permission denied)".
            val denied = e.message.orEmpty().contains("permission denied", ignoreCase = true)
            Result.Failure(if (denied) DataError.Local.PERMISSION_DENIED else DataError.Local.IO)
        } catch (_: Exception) {
            Result.Failure(DataError.Local.UNKNOWN)
        }

    /**
     * Metadata for both versions plus the sniffed kind and the text-only merge data, handed from
     * inspect to toConflict.
     */
    private class DiskState(
        val current: FileMetadata,
        val copy: FileMetadata,
        val kind: ConflictKind,
        val hunkCount: Int?,
        val textDifferences: Set<TextDifference>,
    )

    /** The file changed since it was loaded; saving now would overwrite an unseen edit. */
    class FileChangedException : Exception()

    /**
     * Timing and buffer constants shared by the rescan collector and sameBytes.
     */
    private companion object {
        /** Debounce for rescans driven by overview changes. */
        const val RESCAN_DEBOUNCE_MS = 1_500L

        /** Upper bound of one comparison step in [sameBytes]. */
        const val COMPARE_CHUNK = 64 * 1024
    }
}
