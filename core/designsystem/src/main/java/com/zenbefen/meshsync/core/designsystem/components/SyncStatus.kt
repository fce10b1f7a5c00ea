/*
 * Lists five sync states; declaration order fixes each constant's ordinal.
 */
package com.zenbefen.meshsync.core.designsystem.components

enum class SyncStatus {
    Connected,
    Syncing,
    Offline,
    Paused,
    Error,
}
