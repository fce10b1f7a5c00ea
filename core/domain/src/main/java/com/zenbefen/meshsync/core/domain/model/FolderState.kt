/*
 * Lists the states a folder can report, with UNKNOWN as a fallback.
 */
package com.zenbefen.meshsync.core.domain.model

enum class FolderState { IDLE, SCANNING, SYNCING, ERROR, PAUSED, UNKNOWN }
