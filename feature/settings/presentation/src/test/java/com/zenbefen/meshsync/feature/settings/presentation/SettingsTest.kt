/*
 * Drives SettingsViewModel built by Koin on a real core's repository, with a recording core,
 * in-memory preferences and a fixed app version. The test waits for the device ID to load, then
 * checks name validation and confirms through the core's REST config that the saved name arrived.
 * It then checks the order of core control calls, and that theme, language and auto-accept changes
 * reach both the state and the preferences.
 */
package com.zenbefen.meshsync.feature.settings.presentation

import com.zenbefen.meshsync.core.data.testing.TestCore
import com.zenbefen.meshsync.core.domain.model.CoreState
import com.zenbefen.meshsync.core.domain.preferences.AppInfo
import com.zenbefen.meshsync.core.domain.preferences.AppPreferences
import com.zenbefen.meshsync.core.domain.preferences.ThemeMode
import com.zenbefen.meshsync.core.domain.repository.SyncthingCore
import com.zenbefen.meshsync.core.domain.repository.SyncthingRepository
import com.zenbefen.meshsync.feature.settings.presentation.di.settingsPresentationModule
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/** Settings through its view model, as Koin builds it for the app, on a real core. */
class SettingsTest {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * The real core starts as this field is initialized and is closed in tearDown after the scope
     * is cancelled.
     */
    private val syncthing = TestCore.start()

    @AfterTest
    fun tearDown() {
        scope.cancel()
        syncthing.close()
    }

    @Test
    fun settingsRenamesTheDeviceControlsTheCoreAndSavesPreferences() = runBlocking<Unit> {
        // The repository and the SyncthingCore binding get this same instance. Its state stays
        // Running for the repository, and it records what the view model calls.
        val core = RecordingCore()
        val preferences = MemoryPreferences()
        val koin = koinApplication {
            modules(
                module {
                    // Koin creates the repository on the first request, which comes while the view
                    // model is built.
                    single<SyncthingRepository> { syncthing.repository(scope, core) }
                    single<SyncthingCore> { core }
                    single<AppPreferences> { preferences }
                    // The fixed version is what appVersion must show.
                    single<AppInfo> { object : AppInfo { override val version = "1.21.0" } }
                },
                settingsPresentationModule,
            )
        }.koin
        val viewModel = koin.get<SettingsViewModel>()
        // The helper blocks with its own runBlocking, so it can be called from plain code. It
        // waits up to 30 seconds for the first state that matches.
        fun await(predicate: (SettingsState) -> Boolean) =
            runBlocking { withTimeout(30_000) { viewModel.state.first(predicate) } }

        // A non-empty myId is taken as the sign that the device settings have loaded.
        val loaded = await { it.myId.isNotEmpty() }
        assertEquals(syncthing.deviceId.value, loaded.myId)
        assertEquals("1.21.0", loaded.appVersion)

        // A blank or unchanged name cannot be saved; a new one is saved to the core.
        viewModel.onAction(SettingsAction.OnNameChange("  "))
        // A blank name must not be saveable.
        assertFalse(await { it.nameInput == "  " }.canSaveName)
        viewModel.onAction(SettingsAction.OnNameChange(loaded.savedName))
        // Typing back the saved name must not be saveable either, since nothing changed.
        assertFalse(await { it.nameInput == loaded.savedName }.canSaveName)
        viewModel.onAction(SettingsAction.OnNameChange("Desk"))
        assertTrue(await { it.nameInput == "Desk" }.canSaveName)
        viewModel.onAction(SettingsAction.OnSaveName)
        // After a save the state must show it as saved, hold the new savedName and clear nameInput
        // to null.
        await { it.nameSaved && it.savedName == "Desk" && it.nameInput == null }
        // The regex allows whitespace around the colon, so it matches the name field however the
        // JSON is spaced.
        assertTrue(Regex("\"name\"\\s*:\\s*\"Desk\"") in syncthing.rest("GET", "/rest/config/devices/${loaded.myId}"))

        viewModel.onAction(SettingsAction.OnStop)
        viewModel.onAction(SettingsAction.OnStart)
        viewModel.onAction(SettingsAction.OnRestart)
        // The check runs without waiting, so onAction must have called the core before it returns,
        // in the order the actions were sent.
        assertEquals(listOf("stop", "start", "restart"), core.calls)

        viewModel.onAction(SettingsAction.OnThemeChange(ThemeMode.Dark))
        viewModel.onAction(SettingsAction.OnLanguageChange("de"))
        viewModel.onAction(SettingsAction.OnAutoAcceptChange(false))
        // The test waits until the state shows all three changes, then reads the preferences
        // directly.
        await { it.themeMode == ThemeMode.Dark && it.languageTag == "de" && !it.autoAcceptKnownFolders }
        assertEquals(Triple(ThemeMode.Dark, "de", false),
            Triple(preferences.themeMode.value, preferences.languageTag.value, preferences.autoAcceptKnownFolders.value))
        // System language clears the override.
        viewModel.onAction(SettingsAction.OnLanguageChange(null))
        // The check runs right after the action, so the setter must already have written null.
        assertEquals(null, preferences.languageTag.value)
    }
}

/** Records what the screen asks of the core; the state stays Running so the repository keeps polling. */
private class RecordingCore : SyncthingCore {
    /**
     * Names of core calls in the order they were made.
     */
    val calls = mutableListOf<String>()
    override val state = MutableStateFlow(CoreState.Running)
    override fun start() { calls += "start" }
    override fun stop() { calls += "stop" }
    override fun restart() { calls += "restart" }
}

/** In-memory preferences: the program's live in desktop, which this module cannot depend on. */
private class MemoryPreferences : AppPreferences {
    /**
     * Starts with the same values as the onboarding test's copy. Setters write the flows directly.
     */
    override val autoAcceptKnownFolders = MutableStateFlow(true)
    override val languageTag = MutableStateFlow<String?>(null)
    override val themeMode = MutableStateFlow(ThemeMode.System)
    override val onboardingCompleted = MutableStateFlow(false)
    override val lastSeenReleaseNotes = MutableStateFlow("")
    override fun setAutoAcceptKnownFolders(enabled: Boolean) { autoAcceptKnownFolders.value = enabled }
    override fun setLanguageTag(tag: String?) { languageTag.value = tag }
    override fun setThemeMode(mode: ThemeMode) { themeMode.value = mode }
    override fun setOnboardingCompleted(completed: Boolean) { onboardingCompleted.value = completed }
    override fun setLastSeenReleaseNotes(version: String) { lastSeenReleaseNotes.value = version }
}
