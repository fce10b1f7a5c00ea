/*
 * Renders the home tab of the sync app from a HomeState snapshot. HomeRoot collects the
 * ViewModel's state and builds one action handler: navigation actions go to the caller's
 * callbacks, and every other action goes to the ViewModel. HomeScreen shows a top-bar badge chosen
 * by the headline. It then shows either a core-status callout or, once the core runs and the model
 * is loaded, the status panel, a pending-requests callout, and the device map or an empty state.
 * StatusPanel picks its callout from the same headline, so the badge and the panel always agree.
 */
package com.zenbefen.meshsync.feature.home.presentation

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.jetbrains.compose.resources.pluralStringResource
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel

import com.zenbefen.meshsync.core.designsystem.components.NgBadge
import com.zenbefen.meshsync.core.designsystem.components.NgButton
import com.zenbefen.meshsync.core.designsystem.components.NgButtonStyle
import com.zenbefen.meshsync.core.designsystem.components.NgCallout
import com.zenbefen.meshsync.core.designsystem.components.NgPanel
import com.zenbefen.meshsync.core.designsystem.components.NgScreen
import com.zenbefen.meshsync.core.designsystem.components.NgSectionLabel
import com.zenbefen.meshsync.core.designsystem.components.NgTopBar
import com.zenbefen.meshsync.core.designsystem.components.PanelTone
import com.zenbefen.meshsync.core.designsystem.components.Tone
import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.core.designsystem.theme.SyncthingTheme
import com.zenbefen.meshsync.core.domain.model.CoreState
import com.zenbefen.meshsync.core.domain.model.DeviceStatus
import com.zenbefen.meshsync.core.presentation.CoreStatusCallout
import com.zenbefen.meshsync.core.presentation.UiText
import com.zenbefen.meshsync.feature.home.presentation.resources.Res
import com.zenbefen.meshsync.feature.home.presentation.resources.home_add_device
import com.zenbefen.meshsync.feature.home.presentation.resources.home_badge_attention
import com.zenbefen.meshsync.feature.home.presentation.resources.home_badge_stopped
import com.zenbefen.meshsync.feature.home.presentation.resources.home_badge_syncing
import com.zenbefen.meshsync.feature.home.presentation.resources.home_badge_up_to_date
import com.zenbefen.meshsync.feature.home.presentation.resources.home_conflicts_body
import com.zenbefen.meshsync.feature.home.presentation.resources.home_conflicts_title
import com.zenbefen.meshsync.feature.home.presentation.resources.home_connected_count
import com.zenbefen.meshsync.feature.home.presentation.resources.home_last_sync
import com.zenbefen.meshsync.feature.home.presentation.resources.home_last_sync_never
import com.zenbefen.meshsync.feature.home.presentation.resources.home_no_devices_body
import com.zenbefen.meshsync.feature.home.presentation.resources.home_no_devices_title
import com.zenbefen.meshsync.feature.home.presentation.resources.home_ok_body
import com.zenbefen.meshsync.feature.home.presentation.resources.home_ok_title
import com.zenbefen.meshsync.feature.home.presentation.resources.home_pending_devices
import com.zenbefen.meshsync.feature.home.presentation.resources.home_pending_folders
import com.zenbefen.meshsync.feature.home.presentation.resources.home_resolve_now
import com.zenbefen.meshsync.feature.home.presentation.resources.home_review
import com.zenbefen.meshsync.feature.home.presentation.resources.home_show_sharing
import com.zenbefen.meshsync.feature.home.presentation.resources.home_syncing_body
import com.zenbefen.meshsync.feature.home.presentation.resources.home_syncing_title
import com.zenbefen.meshsync.feature.home.presentation.resources.home_title
import com.zenbefen.meshsync.feature.home.presentation.resources.home_your_devices

/**
 * Feature root: resolves the ViewModel and decides what "show sharing" /
 * "resolve conflicts" mean. [tabBar] is the bottom navigation bar.
 */
@Composable
fun HomeRoot(
    tabBar: @Composable () -> Unit,
    onResolveConflicts: () -> Unit,
    onShowSharing: () -> Unit,
    onOpenDevices: () -> Unit,
    onOpenFolders: () -> Unit,
    viewModel: HomeViewModel = koinViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so state holds the latest value seen
    // while the screen was visible.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The handler is remembered with the ViewModel and all four callbacks as keys, so HomeScreen
    // gets the same lambda across recompositions until one of them changes.
    HomeScreen(
        state = state,
        tabBar = tabBar,
        onAction = remember(viewModel, onResolveConflicts, onShowSharing, onOpenDevices, onOpenFolders) {
            { action ->
                when (action) {
                    // These four actions never reach the ViewModel. Anything else, such as
                    // OnStartCore from the core callout, falls through to viewModel.onAction.
                    HomeAction.OnResolveConflicts -> onResolveConflicts()
                    HomeAction.OnShowSharing -> onShowSharing()
                    HomeAction.OnOpenDevices -> onOpenDevices()
                    HomeAction.OnOpenFolders -> onOpenFolders()
                    else -> viewModel.onAction(action)
                }
            }
        },
    )
}

/**
 * Stateless: it only reads state and reports user intent through onAction, so it can be driven by
 * any HomeState.
 */
@Composable
fun HomeScreen(
    state: HomeState,
    tabBar: @Composable () -> Unit,
    onAction: (HomeAction) -> Unit,
) {
    // Only the device header's count text uses these colors.
    val c = NgTheme.colors

    NgScreen(
        topBar = {
            NgTopBar(
                title = stringResource(Res.string.home_title),
                actions = {
                    when (state.headline) {
                        // The badge maps each Headline value one to one; STOPPED is the only badge
                        // without an icon.
                        Headline.ATTENTION -> NgBadge(
                            stringResource(Res.string.home_badge_attention),
                            tone = Tone.Warn,
                            icon = NgIcons.warning,
                        )
                        Headline.SYNCING -> NgBadge(
                            stringResource(Res.string.home_badge_syncing),
                            tone = Tone.Accent,
                            icon = NgIcons.statusDiamond,
                        )
                        Headline.UP_TO_DATE -> NgBadge(
                            stringResource(Res.string.home_badge_up_to_date),
                            tone = Tone.Ok,
                            icon = NgIcons.check,
                        )
                        Headline.STOPPED -> NgBadge(
                            stringResource(Res.string.home_badge_stopped),
                            tone = Tone.Neutral,
                        )
                    }
                },
            )
        },
        bottomBar = tabBar,
    ) {
        // Core not running → the recovery callout renders instead of the status panel.
        // While the core is running but the model hasn't loaded yet, mapping
        // Running → Starting keeps the callout in its waiting state.
        if (state.coreState != CoreState.Running || !state.isLoaded) {
            val display =
                if (state.coreState == CoreState.Running) CoreState.Starting else state.coreState
            // The callout's button sends OnStartCore, which HomeRoot forwards to the ViewModel.
            CoreStatusCallout(display, onStart = { onAction(HomeAction.OnStartCore) })
            // Returning from the content lambda skips everything below, so no panel, map or
            // pending callout is composed until the core runs and the model has loaded.
            return@NgScreen
        }

        StatusPanel(state, onAction)

        // The callout appears if either count is positive and stays hidden when both are zero.
        if (state.pendingDevices > 0 || state.pendingFolders > 0) {
            // A zero count yields null, and listOfNotNull drops it, so pendingDevices = 2 and
            // pendingFolders = 0 give a single-line message with no stray newline.
            val devicesLine = if (state.pendingDevices > 0) {
                pluralStringResource(
                    Res.plurals.home_pending_devices,
                    state.pendingDevices,
                    state.pendingDevices,
                )
            } else null
            val foldersLine = if (state.pendingFolders > 0) {
                pluralStringResource(
                    Res.plurals.home_pending_folders,
                    state.pendingFolders,
                    state.pendingFolders,
                )
            } else null
            NgCallout(
                text = listOfNotNull(devicesLine, foldersLine).joinToString("\n"),
                icon = NgIcons.plus,
            ) {
                // Devices take priority: with both kinds pending, Review opens devices, and
                // folders are reached from here only after no devices are pending.
                NgButton(
                    text = stringResource(Res.string.home_review),
                    onClick = {
                        onAction(
                            if (state.pendingDevices > 0) HomeAction.OnOpenDevices
                            else HomeAction.OnOpenFolders,
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }

        if (state.devices.isEmpty()) {
            // Empty state: no map is shown until a device exists.
            NgCallout(
                text = stringResource(Res.string.home_no_devices_body),
                title = stringResource(Res.string.home_no_devices_title),
                icon = NgIcons.devices,
                spacing = 24.dp,
            ) {
                NgButton(
                    text = stringResource(Res.string.home_add_device),
                    onClick = { onAction(HomeAction.OnOpenDevices) },
                    modifier = Modifier.fillMaxWidth(),
                    style = NgButtonStyle.Primary,
                    icon = NgIcons.plus,
                )
            }
        } else {
            // The section label's weight of 1 takes all spare width, which pushes the
            // connected-count text to the row's end.
            NgPanel(Modifier.fillMaxWidth()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    NgSectionLabel(
                        stringResource(Res.string.home_your_devices),
                        modifier = Modifier.weight(1f),
                    )
                    // connectedCount serves both as the plural quantity and as the formatted
                    // number.
                    Text(
                        pluralStringResource(
                            Res.plurals.home_connected_count,
                            state.connectedCount,
                            state.connectedCount,
                        ),
                        color = c.text2,
                        style = NgTheme.type.monoSmall,
                    )
                }
                // The legend follows the map inside the same panel.
                DeviceMap(state.devices)
                MapLegend()
            }
            // The sharing button exists only when at least one device is present.
            NgButton(
                text = stringResource(Res.string.home_show_sharing),
                onClick = { onAction(HomeAction.OnShowSharing) },
                modifier = Modifier.fillMaxWidth(),
                icon = NgIcons.shareMap,
            )
        }
    }
}

@Composable
private fun StatusPanel(state: HomeState, onAction: (HomeAction) -> Unit) {
    val c = NgTheme.colors
    // A null lastSync shows the "never" text; otherwise its asString() result is placed into the
    // last-sync template. The result appears under every panel variant.
    val lastSync = state.lastSync?.let { stringResource(Res.string.home_last_sync, it.asString()) }
        ?: stringResource(Res.string.home_last_sync_never)
    // The else branch covers both UP_TO_DATE and STOPPED, so both show the same OK panel.
    when (state.headline) {
        // Only the conflict panel carries an action button, and that button sits above the
        // last-sync line.
        Headline.ATTENTION -> NgCallout(
            text = stringResource(Res.string.home_conflicts_body),
            title = pluralStringResource(
                Res.plurals.home_conflicts_title,
                state.conflictFiles,
                state.conflictFiles,
            ),
            tone = PanelTone.Warn,
            spacing = 24.dp,
        ) {
            NgButton(
                text = stringResource(Res.string.home_resolve_now),
                onClick = { onAction(HomeAction.OnResolveConflicts) },
                modifier = Modifier.fillMaxWidth(),
                style = NgButtonStyle.Primary,
            )
            Text(lastSync, color = c.text2, style = NgTheme.type.monoSmall)
        }
        Headline.SYNCING -> NgCallout(
            text = stringResource(Res.string.home_syncing_body),
            title = stringResource(Res.string.home_syncing_title, "${state.syncPercent ?: 0}%"),
            icon = NgIcons.transfer,
            tone = PanelTone.Selected,
            spacing = 24.dp,
        ) {
            Text(lastSync, color = c.text2, style = NgTheme.type.monoSmall)
        }
        else -> NgCallout(
            text = stringResource(Res.string.home_ok_body),
            title = stringResource(Res.string.home_ok_title),
            icon = NgIcons.check,
            tone = PanelTone.Ok,
            spacing = 24.dp,
        ) {
            Text(lastSync, color = c.text2, style = NgTheme.type.monoSmall)
        }
    }
}

/*
 * Renders HomeScreen with a fixed running state, two conflicts and one device per status, so the
 * layout can be checked without a live core.
 */
@Preview
@Composable
private fun HomeScreenPreview() {
    SyncthingTheme {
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
