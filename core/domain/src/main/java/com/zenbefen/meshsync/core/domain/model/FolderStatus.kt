/*
 * Carries a folder's sync counters, state and error, and derives a completion percentage.
 */
package com.zenbefen.meshsync.core.domain.model

data class FolderStatus(
    val state: FolderState,
    val globalBytes: Long,
    val localBytes: Long,
    val needBytes: Long,
    val needFiles: Long,
    val sequence: Long,
    val error: String?,
) {
    /**
     * For example, global 200 and need 50 gives 75.0. A global of zero or less reports 100, and
     * need above global clamps to 0.
     */
    val completion: Double
        get() = if (globalBytes <= 0L) 100.0 else {
            (globalBytes - needBytes).coerceAtLeast(0L) * 100.0 / globalBytes
        }

    companion object {
        val Unknown = FolderStatus(FolderState.UNKNOWN, 0, 0, 0, 0, 0, null)
    }
}
