/*
 * Renders SharingScreen in the IDE preview with a running core, three devices in different
 * statuses, three folders and a share map, so the layout can be checked without live data.
 */
package com.zenbefen.meshsync.feature.sharing.presentation

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.zenbefen.meshsync.core.domain.model.CoreState
import com.zenbefen.meshsync.core.domain.model.DeviceStatus
import com.zenbefen.meshsync.core.presentation.UiText

@Preview(name = "Compartilhamento (dark)", showBackground = true, showSystemUi = true)
@Composable
private fun SharingScreenPreview() {
	// With selectedId "n", links gives folder ids f and d, so selectedFolders yields Fotos da
	// câmera and Documentos; the two trailing empty lambdas do nothing when called.
	SharingScreen(
		SharingState(
			coreState = CoreState.Running,
			devices = listOf(
				ShareDeviceUi("n", "Notebook da Ana", DeviceStatus.CONNECTED),
				ShareDeviceUi("p", "PC escritório", DeviceStatus.SYNCING),
				ShareDeviceUi("t", "Tablet da sala", DeviceStatus.DISCONNECTED),
			),
			folders = listOf(
				ShareFolderUi("f", "Fotos da câmera", 2),
				ShareFolderUi("d", "Documentos", 3),
				ShareFolderUi("m", "Músicas", 1),
			),
			links = mapOf("n" to setOf("f", "d"), "p" to setOf("f", "d"), "t" to setOf("d", "m")),
			selectedId = "n",
			selectedNote = UiText.DynamicString("Recebe e envia mudanças agora mesmo."),
		),
		{},
		{},
	)
}
