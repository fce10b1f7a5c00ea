/*
 * Draws the folders tab and turns taps into navigation or view model work. FolderListRoot reads
 * the view model's state and hands it to the stateless FolderListScreen. It also sorts each
 * FolderListAction that comes back up: navigation actions go to the caller's callbacks, and a few
 * first tell the view model to dismiss the open detail or record an accept. FolderListScreen
 * builds its content from top to bottom. A core status gate comes first, then incoming offers,
 * declined offers, an empty-state callout, one panel per folder, an optional detail dialog and a
 * browse button. FolderBadgeView turns a folder's badge kind into a label and an icon.
 */
package com.zenbefen.meshsync.feature.folders.presentation.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenbefen.meshsync.core.designsystem.components.NgAvatarStack
import com.zenbefen.meshsync.core.designsystem.components.NgBadge
import com.zenbefen.meshsync.core.designsystem.components.NgButton
import com.zenbefen.meshsync.core.designsystem.components.NgButtonStyle
import com.zenbefen.meshsync.core.designsystem.components.NgCallout
import com.zenbefen.meshsync.core.designsystem.components.NgPanel
import com.zenbefen.meshsync.core.designsystem.components.NgProgressBar
import com.zenbefen.meshsync.core.designsystem.components.NgScreen
import com.zenbefen.meshsync.core.designsystem.components.NgIconButton
import com.zenbefen.meshsync.core.designsystem.components.NgTile
import com.zenbefen.meshsync.core.designsystem.components.NgTopBar
import com.zenbefen.meshsync.core.designsystem.components.PanelTone
import com.zenbefen.meshsync.core.designsystem.components.Tone
import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.core.designsystem.theme.SyncthingTheme
import com.zenbefen.meshsync.core.domain.model.CoreState
import com.zenbefen.meshsync.core.presentation.CoreStatusCallout
import com.zenbefen.meshsync.feature.folders.presentation.resources.Res
import com.zenbefen.meshsync.feature.folders.presentation.resources.folders_add
import com.zenbefen.meshsync.feature.folders.presentation.resources.folders_badge_conflicts
import com.zenbefen.meshsync.feature.folders.presentation.resources.folders_badge_error
import com.zenbefen.meshsync.feature.folders.presentation.resources.folders_badge_local
import com.zenbefen.meshsync.feature.folders.presentation.resources.folders_badge_paused
import com.zenbefen.meshsync.feature.folders.presentation.resources.folders_badge_scanning
import com.zenbefen.meshsync.feature.folders.presentation.resources.folders_badge_syncing
import com.zenbefen.meshsync.feature.folders.presentation.resources.folders_badge_up_to_date
import com.zenbefen.meshsync.feature.folders.presentation.resources.folders_badge_waiting
import com.zenbefen.meshsync.feature.folders.presentation.resources.folders_browse_files
import com.zenbefen.meshsync.feature.folders.presentation.resources.folders_declined_hint
import com.zenbefen.meshsync.feature.folders.presentation.resources.folders_declined_title
import com.zenbefen.meshsync.feature.folders.presentation.resources.folders_empty_body
import com.zenbefen.meshsync.feature.folders.presentation.resources.folders_empty_title
import com.zenbefen.meshsync.feature.folders.presentation.resources.folders_offer_accept
import com.zenbefen.meshsync.feature.folders.presentation.resources.folders_offer_dismiss
import com.zenbefen.meshsync.feature.folders.presentation.resources.folders_offer_title
import com.zenbefen.meshsync.feature.folders.presentation.resources.folders_open
import com.zenbefen.meshsync.feature.folders.presentation.resources.folders_progress
import com.zenbefen.meshsync.feature.folders.presentation.resources.folders_title
import com.zenbefen.meshsync.feature.folders.presentation.resources.ignore_title
import org.jetbrains.compose.resources.pluralStringResource
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel

/**
 * Wires the screen to a Koin-provided FolderListViewModel. The navigation lambdas are the only way
 * the screen leaves this tab.
 */
@Composable
fun FolderListRoot(
    tabBar: @Composable () -> Unit,
    onOpenConflicts: () -> Unit,
    onOpenSharing: () -> Unit,
    onAddFolder: () -> Unit,
    onBrowseFiles: () -> Unit,
    onOpenIgnores: (String) -> Unit,
    onAcceptOffer: (String, String, String) -> Unit,
    viewModel: FolderListViewModel = koinViewModel(),
) {
    // Collecting with lifecycle awareness stops updates while the screen is not at least started.
    // Each new state value recomposes FolderListScreen.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Any action not matched below falls through to the else branch, which forwards it unchanged
    // to viewModel.onAction.
    FolderListScreen(state = state, tabBar = tabBar, onAction = { action ->
        when (action) {
            // The detail is dismissed before navigating because the screen shows the detail dialog
            // whenever state.detail is non-null. Without this call the dialog would still be there
            // on return.
            FolderListAction.OnOpenConflictsClick -> {
                viewModel.onAction(FolderListAction.OnDismissDetail)
                onOpenConflicts()
            }
            FolderListAction.OnOpenSharingClick -> {
                viewModel.onAction(FolderListAction.OnDismissDetail)
                onOpenSharing()
            }
            // These cases reach only the caller's callbacks; the view model never sees them. For
            // an offer, the callback receives folderId, label and deviceId in that order.
            FolderListAction.OnAddClick -> onAddFolder()
            FolderListAction.OnBrowseFilesClick -> onBrowseFiles()
            is FolderListAction.OnIgnoreClick -> onOpenIgnores(action.id)
            is FolderListAction.OnAcceptOffer -> onAcceptOffer(
                action.offer.folderId, action.offer.label, action.offer.deviceId
            )
            is FolderListAction.OnAcceptDeclinedOffer -> {
                // Unlike a fresh offer, a declined one is also passed to the view model before
                // navigating, with the same folderId, label and deviceId triple.
                viewModel.onAction(action)
                onAcceptOffer(action.offer.folderId, action.offer.label, action.offer.deviceId)
            }
            else -> viewModel.onAction(action)
        }
    })
}

/**
 * Stateless: all input comes from state, and every user event leaves through onAction, so previews
 * and tests can drive it directly.
 */
@Composable
fun FolderListScreen(
    state: FolderListState,
    tabBar: @Composable () -> Unit,
    onAction: (FolderListAction) -> Unit,
) {
    val c = NgTheme.colors
    NgScreen(
        topBar = {
            NgTopBar(
                title = stringResource(Res.string.folders_title),
                actions = {
                    if (state.isLoaded) {
                        // The add action appears only once the folder data has loaded, matching
                        // the gate below that hides the list until then.
                        NgIconButton(NgIcons.plus, stringResource(Res.string.folders_add),
                            onClick = { onAction(FolderListAction.OnAddClick) })
                    }
                },
            )
        },
        bottomBar = tabBar,
    ) {
        // When the core is not running or the data is not loaded, only a status callout is shown.
        // Running but not yet loaded is reported as Starting, so the user sees start-up progress
        // rather than a running core with no content. Any other core state is passed through
        // unchanged.
        if (state.coreState != CoreState.Running || !state.isLoaded) {
            CoreStatusCallout(
                state = if (state.coreState == CoreState.Running) CoreState.Starting else state.coreState,
                onStart = { onAction(FolderListAction.OnStartCore) },
            )
            // Leaving the content lambda here means none of the offers, folders, dialog or browse
            // button below are composed.
            return@NgScreen
        }
        // One callout per pending offer, listed above the folders. The message is formatted with
        // the device name first and the folder label second.
        state.offers.forEach { offer ->
            NgCallout(
                text = stringResource(Res.string.folders_offer_title, offer.deviceName, offer.label),
                icon = NgIcons.folder,
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Both buttons have weight 1f, so dismiss and accept split the row width
                    // equally.
                    NgButton(
                        text = stringResource(Res.string.folders_offer_dismiss),
                        modifier = Modifier.weight(1f),
                        onClick = { onAction(FolderListAction.OnDismissOffer(offer)) },
                    )
                    NgButton(
                        text = stringResource(Res.string.folders_offer_accept),
                        style = NgButtonStyle.Primary,
                        modifier = Modifier.weight(1f),
                        onClick = { onAction(FolderListAction.OnAcceptOffer(offer)) },
                    )
                }
            }
        }
        // The declined section is composed only when at least one declined offer exists. Each
        // entry can still be accepted.
        if (state.declinedOffers.isNotEmpty()) {
            NgPanel(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = stringResource(Res.string.folders_declined_title),
                    style = NgTheme.type.h3,
                    color = c.text,
                )
                Text(
                    text = stringResource(Res.string.folders_declined_hint),
                    style = NgTheme.type.sub,
                    color = c.text2,
                )
                state.declinedOffers.forEach { offer ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = offer.label,
                                style = NgTheme.type.body,
                                color = c.text,
                            )
                            Text(
                                text = offer.deviceName,
                                style = NgTheme.type.sub,
                                color = c.text2,
                            )
                        }
                        // This emits OnAcceptDeclinedOffer, which FolderListRoot sends to the view
                        // model and then to the accept navigation.
                        NgButton(
                            text = stringResource(Res.string.folders_offer_accept),
                            height = 40.dp,
                            onClick = { onAction(FolderListAction.OnAcceptDeclinedOffer(offer)) },
                        )
                    }
                }
            }
        }
        // The empty-state callout still sits below any offers, and the browse button at the end is
        // still shown.
        if (state.folders.isEmpty()) {
            NgCallout(
                text = stringResource(Res.string.folders_empty_body),
                title = stringResource(Res.string.folders_empty_title),
                icon = NgIcons.folder,
                iconSize = 24.dp,
            ) {
                NgButton(
                    text = stringResource(Res.string.folders_add),
                    style = NgButtonStyle.Primary,
                    icon = NgIcons.plus,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = { onAction(FolderListAction.OnAddClick) },
                )
            }
        }
        // Each folder gets a clickable panel. A badge tone of Warn switches the panel to the
        // warning tone. Tapping anywhere emits OnFolderClick with the folder id, and the content
        // description names the folder for accessibility.
        state.folders.forEach { folder ->
            NgPanel(
                modifier = Modifier.fillMaxWidth(),
                tone = if (folder.badge.tone == Tone.Warn) PanelTone.Warn else PanelTone.Default,
                onClick = { onAction(FolderListAction.OnFolderClick(folder.id)) },
                contentDescription = stringResource(Res.string.folders_open, folder.label),
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    NgTile(NgIcons.folder)
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = folder.label,
                            style = NgTheme.type.h3,
                            color = c.text,
                        )
                        Text(
                            text = folder.size,
                            style = NgTheme.type.monoSmall,
                            color = c.text2,
                        )
                    }
                    FolderBadgeView(folder.badge)
                }
                // The progress block appears only while progress is non-null. Missing percent or
                // remaining text becomes an empty string instead of null in the formatted line.
                folder.progress?.let { progress ->
                    Column(
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        NgProgressBar(fraction = progress, label = folder.label)
                        Text(
                            text = stringResource(
                                Res.string.folders_progress,
                                folder.percentText.orEmpty(),
                                folder.remainingText.orEmpty(),
                            ),
                            style = NgTheme.type.monoSmall,
                            color = c.text2,
                        )
                    }
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (folder.deviceInitials.isNotEmpty()) {
                        // At most the first four device initials are stacked; six devices, for
                        // example, show four avatars. With no initials the stack is skipped, but
                        // the devices line is still drawn.
                        NgAvatarStack(initials = folder.deviceInitials.take(4))
                    }
                    Text(
                        text = folder.devicesLine.asString(),
                        style = NgTheme.type.sub,
                        color = c.text2,
                    )
                }
                // Each panel has its own ignore button, which emits OnIgnoreClick with the folder
                // id. FolderListRoot routes that id straight to the ignore-rules navigation.
                NgButton(
                    text = stringResource(Res.string.ignore_title),
                    icon = NgIcons.block,
                    height = 40.dp,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = { onAction(FolderListAction.OnIgnoreClick(folder.id)) },
                )
            }
        }
        // The dialog shares this screen's onAction, so its actions, including dismiss and conflict
        // or sharing navigation, pass through FolderListRoot's routing.
        state.detail?.let { FolderDetailDialog(detail = it, onAction = onAction) }
        // The browse button is always the last element once the core is running and data has
        // loaded, whether or not any folders exist.
        NgButton(
            text = stringResource(Res.string.folders_browse_files),
            icon = NgIcons.folder,
            modifier = Modifier.fillMaxWidth(),
            onClick = { onAction(FolderListAction.OnBrowseFilesClick) },
        )
    }
}

/**
 * The when covers every FolderBadgeKind and pairs a label with an icon. The badge's colour tone
 * comes from badge.tone, not from the kind, so two badges of the same kind can differ in tone.
 */
@Composable
fun FolderBadgeView(badge: FolderBadge) {
    val (text, icon) = when (badge.kind) {
        FolderBadgeKind.UP_TO_DATE -> stringResource(Res.string.folders_badge_up_to_date) to NgIcons.check
        // The count picks the plural form and also fills the number in the text, so a count of 1
        // and a count of 3 use different plural entries.
        FolderBadgeKind.CONFLICTS -> pluralStringResource(
            Res.plurals.folders_badge_conflicts, badge.count, badge.count
        ) to NgIcons.warning
        FolderBadgeKind.SYNCING -> stringResource(Res.string.folders_badge_syncing) to NgIcons.transfer
        FolderBadgeKind.SCANNING -> stringResource(Res.string.folders_badge_scanning) to NgIcons.statusDiamond
        // Waiting, error and conflicts all use the warning icon, so only the label tells them
        // apart.
        FolderBadgeKind.WAITING -> stringResource(Res.string.folders_badge_waiting) to NgIcons.warning
        FolderBadgeKind.ERROR -> stringResource(Res.string.folders_badge_error) to NgIcons.warning
        FolderBadgeKind.PAUSED -> stringResource(Res.string.folders_badge_paused) to NgIcons.pause
        FolderBadgeKind.LOCAL_ONLY -> stringResource(Res.string.folders_badge_local) to NgIcons.phone
    }
    NgBadge(text = text, tone = badge.tone, icon = icon)
}

/**
 * Preview with a default FolderListState and no-op callbacks. Which branch shows depends on that
 * state's default coreState and isLoaded values.
 */
@Preview
@Composable
private fun FolderListScreenPreview() {
    SyncthingTheme {
        FolderListScreen(state = FolderListState(), tabBar = {}, onAction = {})
    }
}
