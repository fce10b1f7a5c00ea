/*
 * Keeps composable lambdas in fields of one object, so each lambda is created once and the same
 * instance is reused on every read. Two of them show a string resource in a theme text style: the
 * remove confirmation body in body style and the rename title in h2. The sample screen builds a
 * DeviceListState with a Running mesh, discovery on and two devices, and passes emptySlot as the
 * foreground with an intent handler that ignores every intent.
 */
package com.zenbefen.meshsync.feature.devices.presentation.list

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.core.domain.model.CoreState
import com.zenbefen.meshsync.core.domain.model.DeviceStatus
import com.zenbefen.meshsync.core.presentation.UiText
import com.zenbefen.meshsync.feature.devices.presentation.resources.Res
import com.zenbefen.meshsync.feature.devices.presentation.resources.devices_remove_confirm_body
import com.zenbefen.meshsync.feature.devices.presentation.resources.devices_rename_title
import org.jetbrains.compose.resources.stringResource

internal object ComposableSingletonsDeviceListScreenKt {

    // Slot vazio, passado à tela no conteúdo de exemplo abaixo.
    @JvmField val emptySlot: @Composable () -> Unit = {}

    // Texto do corpo da confirmação de remoção.
    @JvmField val removeConfirmBody: @Composable () -> Unit = {
        Text(
            text = stringResource(Res.string.devices_remove_confirm_body),
            style = NgTheme.type.body,
        )
    }

    // Título do diálogo de renomear.
    @JvmField val renameTitle: @Composable () -> Unit = {
        Text(
            text = stringResource(Res.string.devices_rename_title),
            style = NgTheme.type.h2,
        )
    }

    // Tela de dispositivos com dados de exemplo.
    @JvmField val devicesSample: @Composable () -> Unit = {
        val state = CoreState.Running
        val uis = arrayOf(
            DeviceUi(
                id = "n", name = "Notebook da Lia", initials = "N",
                status = DeviceStatus.CONNECTED,
                lastSeen = UiText.DynamicString("Conectado agora"),
                sharedFolders = listOf("Fotos da câmera", "Documentos"),
            ),
            DeviceUi(
                id = "t", name = "Tablet da sala", initials = "T",
                status = DeviceStatus.DISCONNECTED,
                lastSeen = UiText.DynamicString("Sem conexão desde sábado"),
                sharedFolders = listOf("Músicas"),
            ),
        )
        DeviceListScreen(
            state = DeviceListState(
                meshState = state,
                isDiscovering = true,
                devices = listOf(*uis),
            ),
            renderForeground = emptySlot,
            onIntent = { },
        )
    }
}
