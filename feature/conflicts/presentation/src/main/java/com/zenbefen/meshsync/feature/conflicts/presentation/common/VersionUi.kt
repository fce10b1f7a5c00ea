/*
 * Holds one version's display values, built by toUi. Clock and dayAndTime are null when the
 * modification time is unknown.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.common

import com.zenbefen.meshsync.core.presentation.UiText
import com.zenbefen.meshsync.feature.conflicts.domain.model.VersionSide

data class VersionUi(
    val side: VersionSide,
    val author: UiText,
    val initial: String,
    val isLocal: Boolean,
    val clock: String?,
    val dayAndTime: UiText?,
    val size: String,
)
