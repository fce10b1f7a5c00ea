/*
 * Registers the onboarding view model with Koin so screens can obtain it.
 */
package com.zenbefen.meshsync.feature.onboarding.presentation.di

import com.zenbefen.meshsync.feature.onboarding.presentation.OnboardingViewModel
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

/** ViewModels do onboarding. */
val onboardingPresentationModule = module {
    // viewModelOf resolves each constructor parameter with get(), so every dependency must be
    // declared in a loaded module.
    viewModelOf(::OnboardingViewModel)
}
