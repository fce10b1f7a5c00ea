/*
 * Keeps composable lambdas as single shared instances. These are a top bar showing the localized
 * settings title, an empty content slot, and a lambda that renders SettingsScreen. That screen
 * gets a fixed Running-state SettingsState, the empty slot as its content, and an action handler
 * that drops every action.
 */
package com.zenbefen.meshsync.feature.settings.presentation

import androidx.compose.runtime.Composable
import com.zenbefen.meshsync.core.designsystem.components.NgTopBar
import com.zenbefen.meshsync.core.domain.model.CoreState
import com.zenbefen.meshsync.feature.settings.presentation.resources.Res
import com.zenbefen.meshsync.feature.settings.presentation.resources.settings_title
import org.jetbrains.compose.resources.stringResource

internal object ComposableSingletonsSettingsScreenKt {
    /**
     * The title string is resolved during composition, so it follows the active resource locale.
     */
    val topBarLambda: @Composable (() -> Unit) = {
        NgTopBar(title = stringResource(Res.string.settings_title))
    }
    val placeholderLambda: @Composable (() -> Unit) = {}
    val settingsScreenLambda: @Composable (() -> Unit) = {
        val sampleState = SettingsState(
            state = CoreState.Running,
            deviceId = "MFZWI3D-BONSGYC-YLTMRWG-C43ENR5-QXGZDMM-FZWI3DP-BONSGYY-LTMRWAD",
            deviceName = "Pixel de teste",
            versionLabel = "v2.1.6",
            databaseVersion = "1.15.0",
        )
        SettingsScreen(
            state = sampleState,
            content = placeholderLambda,
            onAction = {},
        )
    }
}
