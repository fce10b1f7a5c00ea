/*
 * Ready-made composable previews of the add-folder screen, each building a fixed AddFolderState
 * and rendering AddFolderScreen with an empty action handler, so interactions change nothing.
 */
package com.zenbefen.meshsync.feature.folders.presentation.add

import androidx.compose.runtime.Composable
import com.zenbefen.meshsync.core.domain.model.CoreState

/**
 * The first lambda has a valid label and path but coreState Starting, so canSave is false. The
 * second keeps the default Running state with one of two devices selected, so canSave is true.
 */
object ComposableSingletonsAddFolderScreenKt {
  // Preview de uma pasta nova enquanto o core ainda está iniciando
  @JvmField
  val coreStarting: @Composable () -> Unit = {
    val state = AddFolderState(
        label = "Sync",
        path = "/storage/emulated/0/Sync",
        coreState = CoreState.Starting
    )

    AddFolderScreen(
        state = state,
        onAction = {}
    )
  }

  // Preview com dispositivos para compartilhar
  @JvmField
  val withDevices: @Composable () -> Unit = {
    val state = AddFolderState(
        label = "Documentos",
        path = "/storage/emulated/0/Documentos",
        devices = listOf(
            DeviceChoiceUi(
                id = "n",
                name = "Notebook da Clara",
                checked = true
            ),
            DeviceChoiceUi(
                id = "p",
                name = "PC escritório",
                checked = false
            )
        )
    )

    AddFolderScreen(
        state = state,
        onAction = {}
    )
  }
}
