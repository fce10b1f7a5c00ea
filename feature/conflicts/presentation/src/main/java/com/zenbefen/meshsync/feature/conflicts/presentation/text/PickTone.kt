/*
 * Maps each conflict pick to a display tone; the when covers FIRST, SECOND and BOTH.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

import com.zenbefen.meshsync.core.designsystem.components.Tone

internal val Pick.tone: Tone
    get() = when (this) {
        Pick.FIRST -> Tone.Ok
        Pick.SECOND -> Tone.Info
        Pick.BOTH -> Tone.Accent
    }
