/*
 * States a folder badge can show; only ERROR feeds FolderDetailUi.hasNoDetails.
 */
package com.zenbefen.meshsync.feature.folders.presentation.list

enum class FolderBadgeKind {
    UP_TO_DATE,
    CONFLICTS,
    SYNCING,
    SCANNING,
    WAITING,
    ERROR,
    PAUSED,
    LOCAL_ONLY,
}
