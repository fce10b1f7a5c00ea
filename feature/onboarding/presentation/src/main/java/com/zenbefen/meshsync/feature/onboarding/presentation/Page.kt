/*
 * Immutable value holding the icon and resource-backed title and body text for one onboarding
 * page.
 */
package com.zenbefen.meshsync.feature.onboarding.presentation

import androidx.compose.ui.graphics.vector.ImageVector
import org.jetbrains.compose.resources.StringResource

/**
 * One intro step: the icon, title and body resources rendered by the first branch of
 * OnboardingScreen.
 */
internal data class Page(
    val icon: ImageVector,
    val title: StringResource,
    val body: StringResource,
)
