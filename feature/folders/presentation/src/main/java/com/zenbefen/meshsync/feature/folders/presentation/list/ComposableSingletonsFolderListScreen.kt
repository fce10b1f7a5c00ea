package com.zenbefen.meshsync.feature.folders.presentation.list

import androidx.compose.runtime.Composable

import com.zenbefen.meshsync.core.designsystem.components.Tone
import com.zenbefen.meshsync.core.domain.model.CoreState
import com.zenbefen.meshsync.core.presentation.UiText

/** Conteúdo de exemplo da lista: três pastas (em dia, com conflitos e sincronizando). */
internal val folderListScreenPreviewContent: @Composable () -> Unit = {
    FolderListScreen(
        FolderListState(
            CoreState.Running,
            true,
            listOf(
                FolderUi(
                    "f",
                    "Fotos da câmera",
                    "4,2 GB",
                    FolderBadge(FolderBadgeKind.UP_TO_DATE, Tone.Ok),
                    null,
                    null,
                    null,
                    listOf("N", "P"),
                    UiText.DynamicString("Com 2 aparelhos"),
                    0,
                ),
                FolderUi(
                    "d",
                    "Documentos",
                    "312 MB",
                    FolderBadge(FolderBadgeKind.CONFLICTS, Tone.Warn, 2),
                    null,
                    null,
                    null,
                    listOf("N", "P", "T"),
                    UiText.DynamicString("Com 3 aparelhos"),
                    2,
                ),
                FolderUi(
                    "b",
                    "Backup do WhatsApp",
                    "1,1 GB",
                    FolderBadge(FolderBadgeKind.SYNCING, Tone.Info),
                    0.64f,
                    "64%",
                    "410 MB",
                    listOf("N"),
                    UiText.DynamicString("Com 1 aparelho"),
                    0,
                ),
            ),
        ),
        {},
        {},
    )
}
