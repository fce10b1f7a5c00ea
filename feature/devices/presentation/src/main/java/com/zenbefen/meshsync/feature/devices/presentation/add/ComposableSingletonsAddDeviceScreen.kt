package com.zenbefen.meshsync.feature.devices.presentation.add

import androidx.compose.runtime.Composable

// Sample content showing the add-device screen with a prefilled device ID.
internal val addDeviceScreenSampleContent: @Composable () -> Unit = {
    AddDeviceScreen(
        state = AddDeviceState(
            deviceIdInput = "MFZWI3D-BONSGYC-YLTMRWG-C43ENR5-QXGZDMM-FZWI3DP-BONSGYY-LTMRWAD",
        ),
        onAction = { },
    )
}
