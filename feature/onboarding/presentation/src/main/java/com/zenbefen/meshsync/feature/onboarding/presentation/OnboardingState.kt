package com.zenbefen.meshsync.feature.onboarding.presentation

/**
 * Immutable state for the onboarding carousel.
 *
 * @property page Zero-based page index into the carousel.
 * @property storageGranted Whether storage access has been reported as granted through
 * [OnboardingAction.OnStorageAccessChecked].
 */
public data class OnboardingState(
    val page: Int = 0,
    val storageGranted: Boolean = false,
) {
    /**
     * True on the final page.
     */
    public val isLastPage: Boolean
        get() = page >= OnboardingViewModel.LAST_PAGE

    /**
     * True on the page that asks for storage access; see
     * [OnboardingViewModel.PERMISSION_PAGE].
     */
    public val isPermissionPage: Boolean
        get() = page == OnboardingViewModel.PERMISSION_PAGE
}
