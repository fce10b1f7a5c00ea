/*
 * Builds the app's root UI. It wraps a navigation host in the theme and a composition local for
 * platform actions, then maps every typed route to its screen, with callbacks that push, pop or
 * switch tabs. The start destination is picked once from the onboarding preference. A release
 * notes popup and an incoming-share watcher run beside the host. The four top-level tabs share one
 * bottom bar, which reads the current back stack entry to mark the selected tab and switches tabs
 * through navigateToTab, while sub-routes are pushed normally and left with navigateUp.
 */
package com.zenbefen.meshsync.app

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute

import com.zenbefen.meshsync.app.navigation.AddDeviceRoute
import com.zenbefen.meshsync.app.navigation.AddFolderRoute
import com.zenbefen.meshsync.app.navigation.DevicesRoute
import com.zenbefen.meshsync.app.navigation.FilesRoute
import com.zenbefen.meshsync.app.navigation.FoldersRoute
import com.zenbefen.meshsync.app.navigation.HomeRoute
import com.zenbefen.meshsync.app.navigation.IgnoreRoute
import com.zenbefen.meshsync.app.navigation.OnboardingRoute
import com.zenbefen.meshsync.app.navigation.SettingsRoute
import com.zenbefen.meshsync.app.navigation.ShareTargetRoute
import com.zenbefen.meshsync.app.navigation.SharingRoute
import com.zenbefen.meshsync.app.resources.Res
import com.zenbefen.meshsync.app.resources.tab_devices
import com.zenbefen.meshsync.app.resources.tab_folders
import com.zenbefen.meshsync.app.resources.tab_home
import com.zenbefen.meshsync.app.resources.tab_settings
import com.zenbefen.meshsync.core.designsystem.components.NgTab
import com.zenbefen.meshsync.core.designsystem.components.NgTabBar
import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.designsystem.theme.SyncthingTheme
import com.zenbefen.meshsync.core.domain.preferences.AppInfo
import com.zenbefen.meshsync.core.domain.preferences.AppPreferences
import com.zenbefen.meshsync.core.domain.preferences.ReleaseNotesPolicy
import com.zenbefen.meshsync.core.domain.repository.SyncthingCore
import com.zenbefen.meshsync.core.presentation.LocalPlatformActions
import com.zenbefen.meshsync.core.presentation.PlatformActions
import com.zenbefen.meshsync.core.presentation.ReleaseNotes
import com.zenbefen.meshsync.core.presentation.ReleaseNotesDialog
import com.zenbefen.meshsync.feature.conflicts.presentation.ConflictsGraph
import com.zenbefen.meshsync.feature.conflicts.presentation.conflictsGraph
import com.zenbefen.meshsync.feature.devices.presentation.add.AddDeviceRoot
import com.zenbefen.meshsync.feature.devices.presentation.list.DeviceListRoot
import com.zenbefen.meshsync.feature.files.domain.IncomingShareInbox
import com.zenbefen.meshsync.feature.files.presentation.FilesRoot
import com.zenbefen.meshsync.feature.files.presentation.ShareTargetRoot
import com.zenbefen.meshsync.feature.folders.presentation.add.AddFolderRoot
import com.zenbefen.meshsync.feature.folders.presentation.add.FolderOffer
import com.zenbefen.meshsync.feature.folders.presentation.ignore.IgnoreRoot
import com.zenbefen.meshsync.feature.folders.presentation.list.FolderListRoot
import com.zenbefen.meshsync.feature.home.presentation.HomeRoot
import com.zenbefen.meshsync.feature.onboarding.presentation.OnboardingDestination
import com.zenbefen.meshsync.feature.onboarding.presentation.OnboardingRoot
import com.zenbefen.meshsync.feature.settings.presentation.SettingsRoot
import com.zenbefen.meshsync.feature.sharing.presentation.SharingRoot

import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

/** Root composable: provides theme and platform actions around the nav graph. */
@Composable
fun App(platformActions: PlatformActions, darkTheme: Boolean) {
    SyncthingTheme(darkTheme = darkTheme) {
        // Platform actions go in as a composition local, so any screen below can read
        // LocalPlatformActions without each route passing them down.
        CompositionLocalProvider(LocalPlatformActions provides platformActions) {
            AppNavHost()
        }
    }
}

@Composable
internal fun AppNavHost(navController: NavHostController = rememberNavController()) {
    val core = koinInject<SyncthingCore>()
    val preferences = koinInject<AppPreferences>()
    // Start on Home once onboarding is done, otherwise on onboarding.
    val startDestination = remember {
        // remember has no keys, so this is read only on first composition; finishing onboarding
        // later does not change the start destination, and leaving onboarding is done by the
        // navigate with popUpTo instead.
        if (preferences.onboardingCompleted.value) HomeRoute else OnboardingRoute
    }
    // One lambda bound to this controller is handed to every tab screen, so all four render the
    // same bar.
    val tabBar = @Composable { MainTabBar(navController) }
    // Runs in the same composition as the NavHost, so the dialog can appear over whichever screen
    // starts.
    ReleaseNotesPopup(preferences)

    // A pending incoming share opens the share prompt, but only once onboarding is done.
    val inbox = koinInject<IncomingShareInbox>()
    val pendingShare by inbox.pending.collectAsState()
    // The effect reruns only when pendingShare changes; the onboarding flag is read at that
    // moment, not observed.
    LaunchedEffect(pendingShare) {
        if (pendingShare != null && preferences.onboardingCompleted.value) {
            // launchSingleTop keeps a second share screen from stacking when one is already on
            // top.
            navController.navigate(ShareTargetRoute) { launchSingleTop = true }
        }
    }
    NavHost(
        navController = navController,
        startDestination = startDestination,
        // No enter/exit animations between destinations.
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None },
    ) {
        composable<OnboardingRoute> {
            OnboardingRoot(
                onFinished = { destination ->
                    navController.navigate(HomeRoute) {
                        // Removing onboarding inclusively means back from Home leaves the app
                        // instead of returning to onboarding.
                        popUpTo<OnboardingRoute> { inclusive = true }
                    }
                    // Home is the base; the chosen follow-up screen is pushed on top of it.
                    when (destination) {
                        OnboardingDestination.Home -> Unit
                        // Pushed after the Home navigate, so the stack is Home then AddFolder, and
                        // back from the add screen lands on Home.
                        OnboardingDestination.ShareFolder -> navController.navigate(AddFolderRoute())
                        OnboardingDestination.ReceiveFolder -> navController.navigate(AddDeviceRoute())
                    }
                },
            )
        }
        composable<HomeRoute> {
            HomeRoot(
                tabBar = tabBar,
                onResolveConflicts = { navController.navigate(ConflictsGraph) },
                onShowSharing = { navController.navigate(SharingRoute) },
                onOpenDevices = { navController.navigateToTab(DevicesRoute) },
                onOpenFolders = { navController.navigateToTab(FoldersRoute) },
            )
        }
        composable<FoldersRoute> {
            FolderListRoot(
                tabBar = tabBar,
                onOpenConflicts = { navController.navigate(ConflictsGraph) },
                onOpenSharing = { navController.navigate(SharingRoute) },
                onAddFolder = { navController.navigate(AddFolderRoute()) },
                onBrowseFiles = { navController.navigate(FilesRoute) },
                onOpenIgnores = { id -> navController.navigate(IgnoreRoute(id)) },
                onAcceptOffer = { id, label, deviceId ->
                    navController.navigate(
                        AddFolderRoute(offeredFolderId = id, offeredLabel = label, offeredBy = deviceId),
                    )
                },
            )
        }
        composable<DevicesRoute> {
            DeviceListRoot(
                tabBar = tabBar,
                onAddDevice = { navController.navigate(AddDeviceRoute()) },
                onApprovePending = { id, name ->
                    navController.navigate(AddDeviceRoute(deviceId = id, name = name))
                },
            )
        }
        composable<SettingsRoute> {
            SettingsRoot(tabBar = tabBar)
        }
        // Sub-routes bring their own top app bar, so they render full-screen (no tab bar).
        composable<SharingRoute> {
            SharingRoot(
                onBack = { navController.navigateUp() },
                onStartCore = SyncthingStartAction(core),
            )
        }
        composable<AddFolderRoute> { entry ->
            val route = entry.toRoute<AddFolderRoute>()
            // An offer is present iff both the folder id and the offering device are set.
            val offer = route.offeredFolderId
                ?.takeIf { route.offeredBy != null }
                ?.let { id -> FolderOffer(id, route.offeredLabel ?: id, route.offeredBy!!) }
            AddFolderRoot(
                offer = offer,
                initialPath = route.path,
                onDone = { navController.navigateUp() },
            )
        }
        composable<FilesRoute> {
            FilesRoot(
                onBack = { navController.navigateUp() },
                onSyncFolder = { path -> navController.navigate(AddFolderRoute(path = path)) },
            )
        }
        composable<ShareTargetRoute> { ShareTargetRoot(onExit = { navController.navigateUp() }) }
        composable<IgnoreRoute> { entry ->
            val route = entry.toRoute<IgnoreRoute>()
            // The folder id comes from the typed route arguments, so the ignore screen is keyed to
            // one folder.
            IgnoreRoot(folderId = route.folderId, onDone = { navController.navigateUp() })
        }
        composable<AddDeviceRoute> { entry ->
            val route = entry.toRoute<AddDeviceRoute>()
            AddDeviceRoot(
                prefillId = route.deviceId,
                prefillName = route.name,
                onDone = { navController.navigateUp() },
            )
        }
        // Adds the nested conflicts graph that ConflictsGraph navigates into; it gets the
        // controller for its own moves.
        conflictsGraph(navController)
    }
}

/**
 * Shows the release notes for the current version when [ReleaseNotesPolicy] says so. The policy
 * may also mark the version seen silently. Dismissing marks the version seen; versions without
 * notes are never shown.
 */
@Composable
private fun ReleaseNotesPopup(preferences: AppPreferences) {
    val appInfo = koinInject<AppInfo>()
    val current = appInfo.version
    // Keyed on the version; null when that version has no notes, which later keeps the dialog
    // hidden.
    val notes = remember(current) { ReleaseNotes.forVersion(current) }
    // Evaluated once, from the lastSeen value before any dismissal.
    var show by remember {
        // Both values are read inside the remember initializer, so the silent write below cannot
        // change what shouldAutoShow sees in this pass.
        val lastSeen = preferences.lastSeenReleaseNotes.value
        val onboarded = preferences.onboardingCompleted.value
        if (ReleaseNotesPolicy.shouldMarkSeenSilently(current, lastSeen, onboarded)) {
            // This side effect sits in the remember initializer, so it runs only when this
            // composable first enters composition.
            preferences.setLastSeenReleaseNotes(current)
        }
        // Held as state so the dismiss handler can flip it to false and the recomposition drops
        // the dialog.
        mutableStateOf(ReleaseNotesPolicy.shouldAutoShow(current, lastSeen, onboarded, notes != null))
    }
    // Both checks are needed: show may start true, but without notes there is nothing to render.
    if (show && notes != null) {
        ReleaseNotesDialog(
            notes = notes,
            onDismiss = {
                preferences.setLastSeenReleaseNotes(current)
                show = false
            },
        )
    }
}

/** Routes of the top-level tabs, in tab order. */
private val tabRoutes: List<Any> = listOf(HomeRoute, FoldersRoute, DevicesRoute, SettingsRoute)

/** Shared bottom navigation for the 4 top-level tabs. Switches tabs via the back stack so each keeps its state. */
@Composable
private fun MainTabBar(navController: NavHostController) {
    val entry by navController.currentBackStackEntryAsState()
    val current = entry?.destination
    // Matching is by route class. On a sub-route such as FilesRoute no tab matches, indexOfFirst
    // gives -1, and coerceAtLeast turns it into 0, so Home shows as selected.
    val selected = tabRoutes.indexOfFirst { current?.hasRoute(it::class) == true }.coerceAtLeast(0)
    NgTabBar(
        items = listOf(
            NgTab(stringResource(Res.string.tab_home), NgIcons.home),
            NgTab(stringResource(Res.string.tab_folders), NgIcons.folder),
            NgTab(stringResource(Res.string.tab_devices), NgIcons.devices),
            NgTab(stringResource(Res.string.tab_settings), NgIcons.settings),
        ),
        selectedIndex = selected,
        onSelect = { navController.navigateToTab(tabRoutes[it]) },
    )
}

private fun NavHostController.navigateToTab(route: Any) {
    navigate(route) {
        // Pops everything above the graph's start destination and saves that state. Example: with
        // Home, Folders, AddFolder on the stack, tapping Devices pops Folders and AddFolder with
        // their state saved and pushes Devices. Tapping Folders again restores both.
        popUpTo(graph.findStartDestination().id) { saveState = true }
        // Tapping the tab already on top does not push a duplicate entry.
        launchSingleTop = true
        // Brings back the state saved when this tab was last popped, instead of starting it fresh.
        restoreState = true
    }
}
