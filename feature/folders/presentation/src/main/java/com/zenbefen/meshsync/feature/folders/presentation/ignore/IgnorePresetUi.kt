package com.zenbefen.meshsync.feature.folders.presentation.ignore

import com.zenbefen.meshsync.core.domain.model.IgnorePreset

/** A preset and whether it is active. */
data class IgnorePresetUi(val preset: IgnorePreset, val active: Boolean)
