/*
 * Drives OnboardingViewModel built by Koin on in-memory preferences, with the SavedStateHandle
 * passed in as a Koin parameter. One test runs skip and each last-page choice and expects a
 * Finished event with its destination, with completion saved to preferences. The other recreates
 * the view model on the same handle and expects it to resume on the saved page.
 */
package com.zenbefen.meshsync.feature.onboarding.presentation

import androidx.lifecycle.SavedStateHandle
import com.zenbefen.meshsync.core.domain.preferences.AppPreferences
import com.zenbefen.meshsync.core.domain.preferences.ThemeMode
import com.zenbefen.meshsync.feature.onboarding.presentation.OnboardingDestination.Home
import com.zenbefen.meshsync.feature.onboarding.presentation.OnboardingDestination.ReceiveFolder
import com.zenbefen.meshsync.feature.onboarding.presentation.OnboardingDestination.ShareFolder
import com.zenbefen.meshsync.feature.onboarding.presentation.di.onboardingPresentationModule
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.koin.core.parameter.parametersOf
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/** Onboarding through its view model, as Koin builds it for the app. */
class OnboardingTest {
    /**
     * Each call builds a new Koin application, so every view model is new. Sharing only the handle
     * between calls is how the second test recreates one.
     */
    private fun viewModel(preferences: AppPreferences, saved: SavedStateHandle = SavedStateHandle()) =
        koinApplication { modules(module { single { preferences } }, onboardingPresentationModule) }
            .koin.get<OnboardingViewModel> { parametersOf(saved) }

    @Test
    fun skipAndEachChoiceFinishAtTheirDestinationAndSaveCompletion() = runBlocking<Unit> {
        // A null choice means Skip on the first page. Each other pair is the action sent on the
        // last page and the destination the Finished event must carry.
        val cases = listOf(
            null to Home, // Skip on the first page
            OnboardingAction.OnChoose(ShareFolder) to ShareFolder,
            OnboardingAction.OnChoose(ReceiveFolder) to ReceiveFolder,
            OnboardingAction.OnChoose(Home) to Home, // Later
        )
        for ((choice, destination) in cases) {
            // Each case gets new preferences, so a completion flag saved by an earlier case cannot
            // pass this case's check.
            val preferences = MemoryPreferences()
            val viewModel = viewModel(preferences)
            if (choice == null) {
                viewModel.onAction(OnboardingAction.OnSkipClick)
            } else {
                // Five pages: Next past the last one stays on it, Back goes one page back.
                repeat(5) { viewModel.onAction(OnboardingAction.OnNextClick) }
                // Five Next clicks end on the last page. One Back then must land on the permission
                // page, so it comes just before the last.
                viewModel.onAction(OnboardingAction.OnBackClick)
                assertTrue(viewModel.state.value.isPermissionPage)
                viewModel.onAction(OnboardingAction.OnNextClick)
                assertTrue(viewModel.state.value.isLastPage)
                viewModel.onAction(choice)
            }
            // The event must come within 5 seconds, or withTimeout fails the case.
            assertEquals(OnboardingEvent.Finished(destination), withTimeout(5_000) { viewModel.eventFlow.first() })
            assertTrue(preferences.onboardingCompleted.value)
        }
    }

    @Test
    fun aRecreatedViewModelResumesOnTheSavedPage() {
        val saved = SavedStateHandle()
        val first = viewModel(MemoryPreferences(), saved)
        // Two Next clicks from the first page leave page 2 stored in the shared handle.
        repeat(2) { first.onAction(OnboardingAction.OnNextClick) }
        // These preferences are new, so the page 2 read back can only come from the handle.
        assertEquals(2, viewModel(MemoryPreferences(), saved).state.value.page)
    }
}

/** In-memory preferences: the program's live in desktop, which this module cannot depend on. */
private class MemoryPreferences : AppPreferences {
    /**
     * Each preference is a MutableStateFlow that its setter writes directly, so a read straight
     * after an action sees the new value. Onboarding starts out not completed.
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
