/*
 * Shows the list of sync conflicts grouped by folder. ConflictListRoot collects the view model's
 * state with lifecycle awareness and routes actions: back and opening a conflict go to navigation
 * callbacks, and every other action goes to the view model. ConflictListScreen is stateless and
 * shows one of three bodies: scanning text, an empty-state callout, or folder sections of cards.
 * Each ConflictCard shows two VersionChips, one for each side of the conflict. A preview renders a
 * fixed two-item state.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenbefen.meshsync.core.designsystem.components.NgBadge
import com.zenbefen.meshsync.core.designsystem.components.NgCallout
import com.zenbefen.meshsync.core.designsystem.components.NgChip
import com.zenbefen.meshsync.core.designsystem.components.NgChips
import com.zenbefen.meshsync.core.designsystem.components.NgPanel
import com.zenbefen.meshsync.core.designsystem.components.NgScreen
import com.zenbefen.meshsync.core.designsystem.components.NgSectionLabel
import com.zenbefen.meshsync.core.designsystem.components.NgTile
import com.zenbefen.meshsync.core.designsystem.components.NgTopBar
import com.zenbefen.meshsync.core.designsystem.components.PanelTone
import com.zenbefen.meshsync.core.designsystem.components.Tone
import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.core.designsystem.theme.SyncthingTheme
import com.zenbefen.meshsync.core.presentation.UiText
import com.zenbefen.meshsync.feature.conflicts.domain.model.ConflictKind
import com.zenbefen.meshsync.feature.conflicts.domain.model.VersionSide
import com.zenbefen.meshsync.feature.conflicts.presentation.common.VersionAvatar
import com.zenbefen.meshsync.feature.conflicts.presentation.common.VersionUi
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.Res
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.conflicts_chip
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.conflicts_empty_body
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.conflicts_empty_title
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.conflicts_folder_label
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.conflicts_open
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.conflicts_pending_badge
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.conflicts_scanning
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.conflicts_title
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.conflicts_what_body
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.conflicts_what_title
import org.jetbrains.compose.resources.pluralStringResource
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel

/**
 * Lista de conflitos agrupada por pasta. A tela recebe o estado e repassa as ações pelo callback `onAction`;
 * voltar e abrir um conflito são tratados aqui, o resto vai para o ViewModel.
 */
@Composable
fun ConflictListRoot(onBack: () -> Unit, onOpenConflict: (String, ConflictKind) -> Unit, viewModel: ConflictListViewModel = koinViewModel(),) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the
    // screen stops following state updates while it is in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The trailing lambda is the screen's onAction, so every user action from the stateless screen
    // passes through this when.
    ConflictListScreen(state = state) { action ->
        when (action) {
            // OnBackClick is matched as a single value, while OnConflictClick is matched by type
            // because it carries id and kind. Any action not listed here falls to the else branch
            // and reaches the view model.
            ConflictListAction.OnBackClick -> onBack()
            is ConflictListAction.OnConflictClick -> onOpenConflict(action.id, action.kind)
            else -> viewModel.onAction(action)
        }
    }
}

@Composable
fun ConflictListScreen(state: ConflictListState, onAction: (ConflictListAction) -> Unit,) {
    val c = NgTheme.colors
    // The badge only appears when total is above zero. total is passed twice: once as the quantity
    // that selects the plural form, and once as the number formatted into the text.
    NgScreen(topBar = {
            NgTopBar(title = stringResource(Res.string.conflicts_title), onBack = { onAction(ConflictListAction.OnBackClick) }, actions = {
                    if (state.total > 0) NgBadge(pluralStringResource(Res.plurals.conflicts_pending_badge, state.total, state.total), tone = Tone.Warn)
                },)
        }, bottomBar = {},) {
        // This explanatory callout is always shown, above whichever body the when below picks.
        NgCallout(title = stringResource(Res.string.conflicts_what_title), text = stringResource(Res.string.conflicts_what_body))

        // Order matters here. isLoading is checked first, so an empty groups list during a scan
        // shows the scanning text instead of the "no conflicts" callout.
        when {
            state.isLoading -> Text(stringResource(Res.string.conflicts_scanning), color = c.text2, style = NgTheme.type.sub)
            state.groups.isEmpty() -> NgCallout(title = stringResource(Res.string.conflicts_empty_title), text = stringResource(Res.string.conflicts_empty_body), tone = PanelTone.Ok, icon = NgIcons.check,)
            else -> for (group in state.groups) {
                // folderLabel is formatted into the section label resource, so the label wording
                // comes from the string resource.
                NgSectionLabel(stringResource(Res.string.conflicts_folder_label, group.folderLabel))
                for (item in group.items) {
                    // id and kind are captured per item, so the click carries both values through
                    // to onOpenConflict.
                    ConflictCard(item = item, onClick = { onAction(ConflictListAction.OnConflictClick(item.id, item.kind)) },)
                }
            }
        }
    }
}

@Composable
private fun ConflictCard(item: ConflictItemUi, onClick: () -> Unit,) {
    val c = NgTheme.colors
    // The when has no else branch, so every ConflictKind must have an icon listed here.
    val typeIcon = when (item.kind) {
        ConflictKind.TEXT -> NgIcons.textFile
        ConflictKind.IMAGE -> NgIcons.image
        ConflictKind.BINARY -> NgIcons.file
    }
    // The whole panel is the click target. Its content description names the file for
    // accessibility, which is why the chevron below has a null description.
    NgPanel(modifier = Modifier.fillMaxWidth(), tone = PanelTone.Warn, onClick = onClick, contentDescription = stringResource(Res.string.conflicts_open, item.fileName),) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            NgTile(icon = typeIcon)
            // weight(1f) lets the name and detail column take all the width left between the tile
            // and the chevron.
            Column(Modifier.weight(1f)) {
                Text(item.fileName, color = c.text, style = NgTheme.type.mono14)
                Text(item.detail.asString(), color = c.text2, style = NgTheme.type.sub)
            }
            Icon(NgIcons.chevron, contentDescription = null, tint = c.text, modifier = Modifier.size(20.dp),)
        }
        NgChips {
            // showSize is false only for TEXT. Both chips get the same flag, so the two sides are
            // always compared on the same detail.
            VersionChip(item.first, showSize = item.kind != ConflictKind.TEXT)
            VersionChip(item.second, showSize = item.kind != ConflictKind.TEXT)
        }
    }
}

@Composable
private fun VersionChip(version: VersionUi, showSize: Boolean,) {
    // Texto mostra o tamanho para imagens e binários, o horário para texto.
    val detail = if (showSize) version.size else version.clock
    val label = version.author.asString()
    // When the chosen detail is null, the chip shows only the author label and skips the combined
    // format.
    val text = if (detail != null) stringResource(Res.string.conflicts_chip, label, detail) else label
    NgChip(text = text, leading = { VersionAvatar(version = version) })
}

@Preview
@Composable
private fun ConflictListScreenPreview() {
    // The same two versions are reused for both preview items, so one render shows both the clock
    // and the size chip variants.
    val a = VersionUi(VersionSide.CURRENT, UiText.DynamicString("Este celular"), "E", true, "14:32", null, "2,1 MB")
    val b = VersionUi(VersionSide.COPY, UiText.DynamicString("Notebook da Ana"), "N", false, "14:35", null, "3,4 MB")
    SyncthingTheme {
        ConflictListScreen(
            state =
            ConflictListState(
                groups =
                listOf(
                    ConflictGroupUi(
                        "Documentos",
                        listOf(
                            ConflictItemUi("1", "lista-de-compras.txt", ConflictKind.TEXT, UiText.DynamicString("2 trechos diferentes"), a, b),
                            ConflictItemUi("2", "convite.png", ConflictKind.IMAGE, UiText.DynamicString("Imagem: escolha uma das versões"), a, b),
                        ),
                    ),
                ),
                total = 2,
                isLoading = false,
            ),
            onAction = {},
        )
    }
}
