package com.zenbefen.meshsync.feature.settings.presentation

import com.zenbefen.meshsync.core.presentation.UiText

/**
 * Estado efêmero da tela de configurações: edição do nome do dispositivo e exibição das notas de versão.
 */
internal data class Edit(
    val nameInput: String? = null,
    val isSaving: Boolean = false,
    val saved: Boolean = false,
    val error: UiText? = null,
    val showReleaseNotes: Boolean = false,
)
