package com.zenbefen.meshsync.feature.onboarding.presentation

/**
 * One-time events emitted by the onboarding flow.
 */
public sealed interface OnboardingEvent {

    /**
     * The user finished onboarding; navigate to the screen named by [destination].
     *
     * @property destination The screen to start from; see [OnboardingDestination].
     */
    public data class Finished(val destination: OnboardingDestination) : OnboardingEvent
}
