/*
 * Drives a multi-step onboarding flow that a ViewModel steers through state and one-shot events.
 * OnboardingRoot wires the ViewModel and the platform's storage-access calls into the stateless
 * OnboardingScreen. OnboardingScreen draws the three intro pages from the pages list, then a
 * storage-grant step, then a choice step, picking the step from the state's page index and flags.
 * Every user tap becomes an OnboardingAction sent back to the ViewModel, so the screen keeps no
 * state of its own. The grant result never reaches the screen directly: it comes back through the
 * storage re-check on resume.
 */
package com.zenbefen.meshsync.feature.onboarding.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenbefen.meshsync.core.designsystem.components.NgButton
import com.zenbefen.meshsync.core.designsystem.components.NgButtonStyle
import com.zenbefen.meshsync.core.designsystem.components.NgActionBar
import com.zenbefen.meshsync.core.designsystem.components.NgPanel
import com.zenbefen.meshsync.core.designsystem.components.NgScreen
import com.zenbefen.meshsync.core.designsystem.components.NgTopBar
import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.core.designsystem.theme.SyncthingTheme
import com.zenbefen.meshsync.core.presentation.LocalPlatformActions
import com.zenbefen.meshsync.feature.onboarding.presentation.resources.Res
import com.zenbefen.meshsync.feature.onboarding.presentation.resources.onboarding_choice_body
import com.zenbefen.meshsync.feature.onboarding.presentation.resources.onboarding_choice_later
import com.zenbefen.meshsync.feature.onboarding.presentation.resources.onboarding_choice_receive
import com.zenbefen.meshsync.feature.onboarding.presentation.resources.onboarding_choice_receive_hint
import com.zenbefen.meshsync.feature.onboarding.presentation.resources.onboarding_choice_share
import com.zenbefen.meshsync.feature.onboarding.presentation.resources.onboarding_choice_share_hint
import com.zenbefen.meshsync.feature.onboarding.presentation.resources.onboarding_choice_title
import com.zenbefen.meshsync.feature.onboarding.presentation.resources.onboarding_next
import com.zenbefen.meshsync.feature.onboarding.presentation.resources.onboarding_p1_body
import com.zenbefen.meshsync.feature.onboarding.presentation.resources.onboarding_p1_title
import com.zenbefen.meshsync.feature.onboarding.presentation.resources.onboarding_p2_body
import com.zenbefen.meshsync.feature.onboarding.presentation.resources.onboarding_p2_title
import com.zenbefen.meshsync.feature.onboarding.presentation.resources.onboarding_p3_body
import com.zenbefen.meshsync.feature.onboarding.presentation.resources.onboarding_p3_title
import com.zenbefen.meshsync.feature.onboarding.presentation.resources.onboarding_page_count
import com.zenbefen.meshsync.feature.onboarding.presentation.resources.onboarding_skip
import com.zenbefen.meshsync.feature.onboarding.presentation.resources.onboarding_storage_body
import com.zenbefen.meshsync.feature.onboarding.presentation.resources.onboarding_storage_grant
import com.zenbefen.meshsync.feature.onboarding.presentation.resources.onboarding_storage_granted
import com.zenbefen.meshsync.feature.onboarding.presentation.resources.onboarding_storage_hint
import com.zenbefen.meshsync.feature.onboarding.presentation.resources.onboarding_storage_title
import com.zenbefen.meshsync.feature.onboarding.presentation.resources.onboarding_title
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel

// The three intro pages, in order. The storage-permission page and the final choice page
// follow them and are not `Page` entries.
private val pages = listOf(
    Page(NgIcons.transfer, Res.string.onboarding_p1_title, Res.string.onboarding_p1_body),
    Page(NgIcons.devices, Res.string.onboarding_p2_title, Res.string.onboarding_p2_body),
    Page(NgIcons.folder, Res.string.onboarding_p3_title, Res.string.onboarding_p3_body),
)

/** Loads the ViewModel and collects its one-shot [OnboardingEvent] flow, routing
 *  [OnboardingEvent.Finished] to [onFinished]. Storage access is re-checked through
 *  [LocalPlatformActions] on every resume, and the grant request is delegated to it. */
@Composable
fun OnboardingRoot(
    onFinished: (OnboardingDestination) -> Unit,
    viewModel: OnboardingViewModel = koinViewModel(),
) {
    /**
     * Lifecycle-aware collection stops updating while the screen is below STARTED, and resumes
     * with the latest state.
     */
    val state by viewModel.state.collectAsStateWithLifecycle()
    /**
     * Keyed on the ViewModel, so the collector is started once per ViewModel instance and is
     * cancelled when this composable leaves composition. Events emitted while no collector is
     * running depend on how eventFlow buffers them.
     */
    LaunchedEffect(viewModel) {
        viewModel.eventFlow.collect { event ->
            when (event) {
                is OnboardingEvent.Finished -> onFinished(event.destination)
            }
        }
    }
    /**
     * Read once in composition and used as the resume-effect key, so a different PlatformActions
     * instance re-runs the check.
     */
    val platform = LocalPlatformActions.current
    // Re-check the current storage grant each time the screen resumes, e.g. after returning
    // from the system grant dialog or settings.
    LifecycleResumeEffect(platform) {
        // The boolean is pushed as an action rather than read in the screen, keeping
        // storageGranted in the ViewModel's state as the single value the UI reads.
        viewModel.onAction(OnboardingAction.OnStorageAccessChecked(platform.hasStorageAccess()))
        // LifecycleResumeEffect requires a pause-or-dispose block. Nothing needs undoing here, so
        // it is empty.
        onPauseOrDispose { }
    }
    /**
     * Method references keep the screen free of the ViewModel and platform types, which lets
     * previews call it with plain lambdas.
     */
    OnboardingScreen(
        state = state,
        onAction = viewModel::onAction,
        onGrantStorage = platform::requestStorageAccess,
    )
}

/**
 * Stateless renderer. The top bar shows Back only when page is above zero and Skip only off the
 * last page. The body content is chosen first by index into pages, then by isPermissionPage, else
 * the choice step.
 */
@Composable
fun OnboardingScreen(
    state: OnboardingState,
    onAction: (OnboardingAction) -> Unit,
    // No-op default so previews can render without a platform to host the grant request.
    onGrantStorage: () -> Unit = {},
) {
    // Alias for the theme's color set, reused by every text and icon tint below.
    val c = NgTheme.colors
    NgScreen(
        topBar = {
            NgTopBar(
                title = stringResource(Res.string.onboarding_title),
                onBack = if (state.page > 0) ({ onAction(OnboardingAction.OnBackClick) }) else null,
                actions = {
                    if (!state.isLastPage) {
                        // Skip only emits OnSkipClick. Where it leads is decided by the ViewModel.
                        NgButton(
                            text = stringResource(Res.string.onboarding_skip),
                            onClick = { onAction(OnboardingAction.OnSkipClick) },
                            style = NgButtonStyle.Tertiary,
                        )
                    }
                },
            )
        },
        // The last page has no bottom bar: its choice panels are the action.
        bottomBar = if (state.isLastPage) {
            // A null bottomBar lets NgScreen omit the bar entirely, rather than showing an empty
            // one.
            null
        } else {
            {
                // The single Next button only emits OnNextClick. Advancing the page index and any
                // limits on it live in the ViewModel.
                NgActionBar {
                    NgButton(
                        text = stringResource(Res.string.onboarding_next),
                        onClick = { onAction(OnboardingAction.OnNextClick) },
                        modifier = Modifier.fillMaxWidth(),
                        style = NgButtonStyle.Primary,
                    )
                }
            }
        },
    ) {
        // Passes the one-based step number and a fixed total of 5, three intro pages plus the two
        // extra steps. For example, page 0 formats as step 1 of 5. The total does not follow
        // pages.size, so adding a Page needs this number changed too.
        Text(
            text = stringResource(Res.string.onboarding_page_count, state.page + 1, 5),
            color = c.text2,
            style = NgTheme.type.monoSmall,
        )
        // getOrNull returns null for any index outside 0..2, including negatives, so those indices
        // fall through to the permission or choice branches instead of throwing.
        val page = pages.getOrNull(state.page)
        if (page != null) {
            Icon(
                imageVector = page.icon,
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = c.cyan,
            )
            // Title and body resources come straight from the Page entry, so each intro step
            // differs only by its data.
            Text(text = stringResource(page.title), color = c.text, style = NgTheme.type.h2)
            Text(text = stringResource(page.body), color = c.text2, style = NgTheme.type.body)
        } else if (state.isPermissionPage) {
            // Storage access step: shows a confirmation once granted, otherwise the grant button.
            Icon(
                imageVector = NgIcons.folder,
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = c.cyan,
            )
            // Uses the same icon, h2 title and body layout as the intro pages so the step looks
            // like one of them.
            Text(
                text = stringResource(Res.string.onboarding_storage_title),
                color = c.text,
                style = NgTheme.type.h2,
            )
            Text(
                text = stringResource(Res.string.onboarding_storage_body),
                color = c.text2,
                style = NgTheme.type.body,
            )
            // storageGranted only changes when the resume effect in OnboardingRoot reports a fresh
            // check. Tapping Grant does not flip it by itself.
            if (state.storageGranted) {
                Text(
                    text = "✓ ${stringResource(Res.string.onboarding_storage_granted)}",
                    color = c.text,
                    style = NgTheme.type.body,
                )
            } else {
                // Calls the platform request directly, not through onAction. Its outcome is picked
                // up when the screen resumes after the system dialog or settings.
                NgButton(
                    text = stringResource(Res.string.onboarding_storage_grant),
                    onClick = onGrantStorage,
                    style = NgButtonStyle.Primary,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Hint stays visible under the button until access is reported as granted.
                Text(
                    text = stringResource(Res.string.onboarding_storage_hint),
                    color = c.text2,
                    style = NgTheme.type.sub,
                )
            }
        } else {
            // The last page: choose where to go after onboarding.
            Text(
                text = stringResource(Res.string.onboarding_choice_title),
                color = c.text,
                style = NgTheme.type.h2,
            )
            // The body text sits above the three choices, which act as the page's actions in place
            // of a bottom bar.
            Text(
                text = stringResource(Res.string.onboarding_choice_body),
                color = c.text2,
                style = NgTheme.type.body,
            )
            // Each choice sends OnChoose with its own OnboardingDestination. The ViewModel decides
            // what follows.
            ChoicePanel(
                icon = NgIcons.folder,
                label = stringResource(Res.string.onboarding_choice_share),
                hint = stringResource(Res.string.onboarding_choice_share_hint),
                onClick = {
                    onAction(OnboardingAction.OnChoose(OnboardingDestination.ShareFolder))
                },
            )
            // Same action as the share panel, carrying ReceiveFolder instead.
            ChoicePanel(
                icon = NgIcons.transfer,
                label = stringResource(Res.string.onboarding_choice_receive),
                hint = stringResource(Res.string.onboarding_choice_receive_hint),
                onClick = {
                    onAction(OnboardingAction.OnChoose(OnboardingDestination.ReceiveFolder))
                },
            )
            // A tertiary button, not a panel, so this option reads as the secondary way out with
            // the Home destination.
            NgButton(
                text = stringResource(Res.string.onboarding_choice_later),
                onClick = { onAction(OnboardingAction.OnChoose(OnboardingDestination.Home)) },
                modifier = Modifier.fillMaxWidth(),
                style = NgButtonStyle.Tertiary,
            )
        }
    }
}

// A full-width tappable panel with an icon, a label and a hint line.
@Composable
private fun ChoicePanel(icon: ImageVector, label: String, hint: String, onClick: () -> Unit) {
    // Same color alias as in OnboardingScreen, for the icon tint and both text lines.
    val c = NgTheme.colors
    // The whole panel is the click target. onClickLabel reuses the label so accessibility services
    // announce the action by name.
    NgPanel(
        modifier = Modifier.fillMaxWidth(),
        onClick = onClick,
        onClickLabel = label,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has no content description because the label beside it already names the
            // choice.
            Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(28.dp), tint = c.cyan)
            Text(text = label, color = c.text, style = NgTheme.type.h3)
        }
        // Placed below the Row so the hint spans the full panel width under the icon and label.
        Text(text = hint, color = c.text2, style = NgTheme.type.sub)
    }
}

/**
 * Renders the default OnboardingState with no-op actions, relying on the empty onGrantStorage
 * default.
 */
@Preview
@Composable
private fun OnboardingScreenPreview() {
    SyncthingTheme {
        OnboardingScreen(state = OnboardingState(), onAction = {})
    }
}

/**
 * Index 4 lies past the three Page entries, so getOrNull yields null. What renders is then decided
 * by the state's isPermissionPage and isLastPage for that index.
 */
@Preview
@Composable
private fun OnboardingChoicePreview() {
    SyncthingTheme {
        OnboardingScreen(state = OnboardingState(page = OnboardingViewModel.LAST_PAGE), onAction = {})
    }
}
