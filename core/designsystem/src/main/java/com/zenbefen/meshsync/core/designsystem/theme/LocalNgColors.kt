package com.zenbefen.meshsync.core.designsystem.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** Carries the active `NgColors` variant
 *  ([NgColors.dark] or [NgColors.light]) for the current composition.
 *
 *  Without an enclosing `CompositionLocalProvider`, reads fall back to
 *  [NgColors.dark]. */
val LocalNgColors: ProvidableCompositionLocal<NgColors> =
    staticCompositionLocalOf { NgColors.dark }
