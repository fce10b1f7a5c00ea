package com.zenbefen.meshsync.feature.folders.presentation.list

import androidx.compose.runtime.Composable

import com.zenbefen.meshsync.core.designsystem.components.Tone
import com.zenbefen.meshsync.core.presentation.UiText

/** Conteúdo de exemplo do modal de detalhe: uma pasta em erro com um arquivo com falha. */
internal val folderDetailDialogPreviewContent: @Composable () -> Unit = {
    FolderDetailDialog(
        FolderDetailUi(
            folder = FolderUi(
                "docs",
                "Life Vault",
                "631 MB",
                FolderBadge(FolderBadgeKind.ERROR, Tone.Error),
                0.99f,
                "99%",
                "12.7 KB",
                listOf("N", "A"),
                UiText.DynamicString("Com 2 aparelhos"),
                0,
                "/storage/emulated/0/Life Vault",
                listOf("nucbox", "Lia\u2019s Macbook"),
            ),
            isLoadingErrors = false,
            errors = listOf(FolderErrorUi(".obsidian/workspace.json", "permission denied")),
        ),
        {},
    )
}
