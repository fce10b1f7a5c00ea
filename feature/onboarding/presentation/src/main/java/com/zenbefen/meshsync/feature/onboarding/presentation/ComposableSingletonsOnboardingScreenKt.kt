/*
 * Holds two ready-made composable lambdas that render the onboarding screen from fixed states and
 * ignore every action. Page 0 is the first carousel page, and page 4 equals
 * OnboardingViewModel.LAST_PAGE, so the second lambda shows the last page.
 */
package com.zenbefen.meshsync.feature.onboarding.presentation

import androidx.compose.runtime.Composable

internal object ComposableSingletonsOnboardingScreenKt {

    /**
     * Renders the onboarding screen on its first page with a no-op action handler, for the
     * previews in OnboardingScreen.kt.
     */
    internal val firstPage: @Composable () -> Unit = {
        OnboardingScreen(
            state = OnboardingState(page = 0, storageGranted = false),
            onAction = {},
        )
    }

    /**
     * Renders the onboarding screen on its last page; see [firstPage].
     */
    internal val lastPage: @Composable () -> Unit = {
        OnboardingScreen(
            state = OnboardingState(page = OnboardingViewModel.LAST_PAGE, storageGranted = false),
            onAction = {},
        )
    }
}
