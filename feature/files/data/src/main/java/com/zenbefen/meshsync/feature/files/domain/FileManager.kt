/*
 * The file operations the files browser and the share target run on this device's disk. Every
 * call returns a Result whose failure is a DataError.Local, so callers show the error and reload.
 */
package com.zenbefen.meshsync.feature.files.domain

import com.zenbefen.meshsync.core.domain.util.DataError
import com.zenbefen.meshsync.core.domain.util.Result

interface FileManager {
    /** The entries of [directory], directories first, then by name ignoring case. */
    suspend fun list(directory: String): Result<List<FileEntry>, DataError.Local>

    /** Deletes each of [paths], directories with their contents. */
    suspend fun delete(paths: List<String>): Result<Unit, DataError.Local>

    /** Renames the item at [path] to [newName] within its directory. */
    suspend fun rename(path: String, newName: String): Result<Unit, DataError.Local>

    /**
     * Copies [paths] into [targetDirectory], or moves them when [move] is set; a clashing name
     * gets a unique one, and a directory pasted into itself fails with INTO_ITSELF.
     */
    suspend fun paste(
        paths: List<String>,
        targetDirectory: String,
        move: Boolean,
    ): Result<Unit, DataError.Local>

    /** Creates the directory [name] inside [parent]. */
    suspend fun createDirectory(parent: String, name: String): Result<Unit, DataError.Local>
}
