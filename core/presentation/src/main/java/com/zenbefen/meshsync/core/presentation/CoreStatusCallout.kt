/*
 * Turns the core's lifecycle state into a single status callout, or into nothing while the core
 * runs. Starting is shown as a neutral panel with an icon. Every other non-running state uses a
 * warning tone with wider padding. States the user can recover from carry a full-width primary
 * button: the stopped and failed states route to the caller's onStart, while missing storage
 * access goes straight to a platform action.
 */
package com.zenbefen.meshsync.core.presentation

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zenbefen.meshsync.core.designsystem.components.NgButton
import com.zenbefen.meshsync.core.designsystem.components.NgButtonStyle
import com.zenbefen.meshsync.core.designsystem.components.NgCallout
import com.zenbefen.meshsync.core.designsystem.components.PanelTone
import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.domain.model.CoreState
import com.zenbefen.meshsync.core.presentation.resources.Res
import com.zenbefen.meshsync.core.presentation.resources.core_binary_missing_body
import com.zenbefen.meshsync.core.presentation.resources.core_binary_missing_title
import com.zenbefen.meshsync.core.presentation.resources.core_failed_title
import com.zenbefen.meshsync.core.presentation.resources.core_grant_access
import com.zenbefen.meshsync.core.presentation.resources.core_permission_body
import com.zenbefen.meshsync.core.presentation.resources.core_permission_title
import com.zenbefen.meshsync.core.presentation.resources.core_start
import com.zenbefen.meshsync.core.presentation.resources.core_starting_body
import com.zenbefen.meshsync.core.presentation.resources.core_starting_title
import com.zenbefen.meshsync.core.presentation.resources.core_stopped_body
import com.zenbefen.meshsync.core.presentation.resources.core_stopped_title
import org.jetbrains.compose.resources.stringResource

/**
 * The status callout for the core's [CoreState]; renders nothing while the core is running.
 */
@Composable
fun CoreStatusCallout(
    state: CoreState,
    onStart: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read here, during composition, because a composition local's current value can only be read
    // from composable code. The storage button below binds its click to this instance.
    val platform = LocalPlatformActions.current
    // Exhaustive over the core states, so a new state has to be handled here. Running emits
    // nothing, which lets callers place the callout unconditionally.
    when (state) {
        // Nothing to report while running.
        CoreState.Running -> Unit
        // Stopped and Failed both reuse onStart and differ only in icon and body. Failed shows the
        // state's own message as it is, not a localized resource.
        CoreState.Stopped -> NgCallout(
            title = stringResource(Res.string.core_stopped_title),
            text = stringResource(Res.string.core_stopped_body),
            modifier = modifier,
            tone = PanelTone.Warn,
            padding = 24.dp,
            action = {
                NgButton(
                    text = stringResource(Res.string.core_start),
                    onClick = onStart,
                    modifier = Modifier.fillMaxWidth(),
                    icon = NgIcons.play,
                    style = NgButtonStyle.Primary,
                )
            },
        )
        // A transient state, so it keeps the callout's default tone and padding and offers no
        // action. The icon marks that the core is in progress instead.
        CoreState.Starting -> NgCallout(
            title = stringResource(Res.string.core_starting_title),
            text = stringResource(Res.string.core_starting_body),
            modifier = modifier,
            icon = NgIcons.statusDiamond,
        )
        // The only branch whose button does not call onStart. Granting access is handled by the
        // platform action, so the caller needs no handler for it.
        CoreState.StoragePermissionMissing -> NgCallout(
            title = stringResource(Res.string.core_permission_title),
            text = stringResource(Res.string.core_permission_body),
            modifier = modifier,
            tone = PanelTone.Warn,
            padding = 24.dp,
            action = {
                NgButton(
                    text = stringResource(Res.string.core_grant_access),
                    onClick = platform::requestStorageAccess,
                    modifier = Modifier.fillMaxWidth(),
                    style = NgButtonStyle.Primary,
                )
            },
        )
        // A warning without an action, so this callout is text only and onStart cannot be reached
        // from this state.
        CoreState.BinaryMissing -> NgCallout(
            title = stringResource(Res.string.core_binary_missing_title),
            text = stringResource(Res.string.core_binary_missing_body),
            modifier = modifier,
            tone = PanelTone.Warn,
            padding = 24.dp,
        )
        is CoreState.Failed -> NgCallout(
            title = stringResource(Res.string.core_failed_title),
            text = state.message,
            modifier = modifier,
            tone = PanelTone.Warn,
            padding = 24.dp,
            action = {
                NgButton(
                    text = stringResource(Res.string.core_start),
                    onClick = onStart,
                    modifier = Modifier.fillMaxWidth(),
                    icon = NgIcons.restart,
                    style = NgButtonStyle.Primary,
                )
            },
        )
    }
}
