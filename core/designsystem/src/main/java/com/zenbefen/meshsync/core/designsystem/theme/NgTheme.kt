/*
 * Exposes the current NgColors and NgTypography by reading the LocalNgColors and LocalNgTypography
 * composition locals, so callers must be in composition.
 */
package com.zenbefen.meshsync.core.designsystem.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/** Accessors mirroring `MaterialTheme.colorScheme` / `.typography`. */
object NgTheme {
    val colors: NgColors
        @Composable @ReadOnlyComposable
        get() = LocalNgColors.current

    val type: NgTypography
        @Composable @ReadOnlyComposable
        get() = LocalNgTypography.current
}
