/*
 * Loops forever, checking for a release on the IO dispatcher, recording any new version and
 * opening the notice, then waiting UPDATE_CHECK_INTERVAL before checking again.
 */
package com.zenbefen.meshsync.desktop

import androidx.compose.runtime.MutableState
import com.zenbefen.meshsync.desktop.update.UpdateChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Polls for a newer release and opens the update notice whenever a new version shows up. */
internal suspend fun checkForUpdates(
    updateChecker: UpdateChecker,
    availableUpdateState: MutableState<String?>,
    updateNoticeOpenState: MutableState<Boolean>,
) {
    while (true) {
        val latest = withContext(Dispatchers.IO) { updateChecker.check() }
        // A null result changes nothing, and seeing the same version again does not reopen a
        // notice the user already closed.
        if (latest != null && latest != availableUpdateState.value) {
            availableUpdateState.value = latest
            updateNoticeOpenState.value = true
        }
        delay(UPDATE_CHECK_INTERVAL)
    }
}
