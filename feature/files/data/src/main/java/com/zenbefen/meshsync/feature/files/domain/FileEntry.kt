/*
 * One item of a directory listing as the file manager reports it: its full path, its own name,
 * whether it is a directory, its size (0 for directories) and its last change time when known.
 */
package com.zenbefen.meshsync.feature.files.domain

data class FileEntry(
    val path: String,
    val name: String,
    val isDirectory: Boolean,
    val sizeBytes: Long,
    val lastModifiedMillis: Long?,
)
