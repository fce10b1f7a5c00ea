package com.zenbefen.meshsync.feature.onboarding.presentation

/**
 * User actions originating in the onboarding carousel.
 */
public sealed interface OnboardingAction {
    /**
     * Advance to the next page.
     */
    public data object OnNextClick : OnboardingAction

    /**
     * Go back to the previous page.
     */
    public data object OnBackClick : OnboardingAction

    /**
     * Skip the rest of onboarding and finish at [OnboardingDestination.Home].
     */
    public data object OnSkipClick : OnboardingAction

    /**
     * Record whether storage access is granted; see [OnboardingState.storageGranted].
     */
    public data class OnStorageAccessChecked(val granted: Boolean) : OnboardingAction

    /**
     * Complete onboarding at the chosen destination.
     *
     * @property destination The option the user selected.
     */
    public data class OnChoose(val destination: OnboardingDestination) : OnboardingAction
}
