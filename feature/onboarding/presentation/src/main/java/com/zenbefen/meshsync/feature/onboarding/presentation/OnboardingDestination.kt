package com.zenbefen.meshsync.feature.onboarding.presentation

/**
 * What the user chose to finish onboarding with; decides which screen the onboarding
 * ends at.
 */
public enum class OnboardingDestination {
    /** Home screen; also used when onboarding is skipped. */
    Home,

    /** Start by sharing a folder. */
    ShareFolder,

    /** Start by receiving a folder. */
    ReceiveFolder,
}
