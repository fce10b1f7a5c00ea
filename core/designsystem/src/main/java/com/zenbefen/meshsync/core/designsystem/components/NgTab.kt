package com.zenbefen.meshsync.core.designsystem.components

import androidx.compose.ui.graphics.vector.ImageVector

/** A tab: label + vector icon. */
data class NgTab(val label: String, val icon: ImageVector)
