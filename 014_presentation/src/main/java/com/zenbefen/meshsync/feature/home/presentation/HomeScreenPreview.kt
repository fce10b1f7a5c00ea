/*
 * Renders HomeScreen with a fixed running state, two conflicts and one device per status, so the
 * layout can be checked without a live core.
 */
package com.zenbefen.meshsync.feature.home.presentation

import androidx.compose.runtime.Composable
import com.zenbefen.meshsync.core.domain.model.CoreState
import com.zenbefen.meshsync.core.domain.model.DeviceStatus
import com.zenbefen.meshsync.core.presentation.UiText

@ModePreviews
@Composable
private fun HomeScreenPreview() {
    MeshSyncTheme {
        // With conflictFiles at 2 the headline resolves to ATTENTION even though a device is
        // syncing, and connectedCount is 2.
        HomeScreen(
            state = HomeState(
                coreState = CoreState.Running,
                isLoaded = true,
                conflictFiles = 2,
                lastSync = UiText.DynamicString("há 2 min"),
                devices = listOf(
                    MapDeviceUi("n", "Notebook da Ana", DeviceStatus.CONNECTED, completion = 100.0),
                    MapDeviceUi("p", "PC escritório", DeviceStatus.SYNCING, completion = 64.0),
                    MapDeviceUi("t", "Tablet da sala", DeviceStatus.DISCONNECTED, completion = null)
                )
            ),
            {},
            onAction = {}
        )
    }
}
