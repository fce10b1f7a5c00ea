/*
 * Renders the binary conflict screen with a sample READY state so its layout can be checked in the
 * IDE without real data. Both versions pass a null preview, so no bitmap needs decoding.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.binary

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.PreviewLightDark

import com.zenbefen.meshsync.core.presentation.UiText
import com.zenbefen.meshsync.core.designsystem.theme.SyncthingTheme
import com.zenbefen.meshsync.feature.conflicts.domain.model.VersionSide
import com.zenbefen.meshsync.feature.conflicts.presentation.common.VersionUi
import com.zenbefen.meshsync.feature.conflicts.presentation.text.ResolverPhase

/**
 * PreviewLightDark renders this one function once per theme, light and dark.
 */
@PreviewLightDark
@Composable
private fun BinaryConflictScreenPreview() {
    SyncthingTheme {
        // SECOND is already picked, the phase is READY and isSaving defaults to false, so
        // canConfirm evaluates true in this state.
        val state = BinaryConflictState(
            phase = ResolverPhase.READY,
            fileName = "convite.png",
            folderLabel = "Documentos",
            isImage = true,
            first = BinaryVersionUi(
                version = VersionUi(
                    VersionSide.CURRENT, UiText.DynamicString("Este celular"), "E", true,
                    "14:32", UiText.DynamicString("Hoje, 14:32"), "2,1 MB"
                ),
                preview = null,
            ),
            second = BinaryVersionUi(
                version = VersionUi(
                    VersionSide.COPY, UiText.DynamicString("PC escritório"), "P", false,
                    "14:41", UiText.DynamicString("Hoje, 14:41"), "3,4 MB"
                ),
                preview = null,
            ),
            pick = BinaryPick.SECOND,
            keepBothName = "convite (cópia).png",
        )
        // onAction ignores every event, so interactions in the preview change nothing.
        BinaryConflictScreen(state = state, onAction = {})
    }
}
