package com.zenbefen.meshsync.feature.folders.presentation.list

import com.zenbefen.meshsync.core.designsystem.components.Tone

/**
 * Selo de estado da pasta na lista. [kind] escolhe o texto, [tone] a cor;
 * [count] acompanha o selo quando há uma contagem, como a de conflitos.
 */
data class FolderBadge(
    val kind: FolderBadgeKind,
    val tone: Tone,
    val count: Int = 0,
)
